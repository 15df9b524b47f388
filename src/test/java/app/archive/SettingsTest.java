package app.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import d.chen.AppController;

/**
 * A colour, a font, a system value and a toggle, each set through the settings menu, hold after the
 * MIDlet is closed and started again; an empty field of the system form keeps the old value.
 */
public class SettingsTest {

    @Test
    public void settingsSurviveRestart() throws Exception {
        try {
            RecordStore.deleteRecordStore("chen.set");
        } catch (Exception e) {
        }
        AppController midlet = EmuBoot.start();
        try {
            int bg = ListPage.bgColor;
            FileJobsTest.menu("52");
            assertTrue(MessageCanvas.handler instanceof ColorScreen);
            EmuBoot.keys(new int[] {-2, -3, -5});
            assertEquals(bg - 0x000800, ListPage.bgColor);
            assertTrue(MessageCanvas.handler == AppController.browser);

            FileJobsTest.menu("53");
            FontSettingsPage fonts = (FontSettingsPage) MessageCanvas.handler;
            fonts.cursor = 13;
            fonts.top = 1;
            EmuBoot.keys(new int[] {-5, -6});
            assertEquals(Font.SIZE_SMALL, BaseCanvas.font.getSize());

            FileJobsTest.menu("55");
            assertTrue(AppController.autotxt);
            assertTrue(AppController.browser.menu.items[4].endsWith("Ha\u0303y"));
            EmuBoot.key(-7);

            int maxBytes = SettingsForm.maxBytes;
            FileJobsTest.menu("58");
            EmuBoot.waitFor(new EmuBoot.Cond() { public boolean ok() { return AppController.display.getCurrent() instanceof SettingsForm; } });
            Form form = (Form) AppController.display.getCurrent();
            ((TextField) form.get(0)).setString("");
            ((TextField) form.get(3)).setString("1000");
            FileJobsTest.answer(null);

            midlet.destroyApp(false);
            assertEquals(0, ListPage.bgColor);
            midlet = EmuBoot.start();
            assertEquals(bg - 0x000800, ListPage.bgColor);
            assertEquals(Font.SIZE_SMALL, BaseCanvas.font.getSize());
            assertTrue(AppController.autotxt);
            assertEquals(1000, SettingsForm.textBufferSize);
            assertEquals(maxBytes, SettingsForm.maxBytes);
        } finally {
            midlet.destroyApp(false);
            RecordStore.deleteRecordStore("chen.set");
        }
    }
}
