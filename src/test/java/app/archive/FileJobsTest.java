package app.archive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.ButtonName;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEDeviceButtonsHelper;
import org.microemu.device.j2se.J2SEInputMethod;

import d.chen.AppController;

/**
 * The file jobs, run through AppController and ListPage keys on files made here.
 */
public class FileJobsTest {

    /** Starts the program with no saved settings and lists root1/name/, which holds the files. */
    static ListPage at(String name, String[] files) throws Exception {
        File dir = EmuBoot.folder(name);
        for (int i = 0; i < files.length; i++)
            if (files[i].endsWith("/"))
                new File(dir, files[i]).mkdirs();
            else
                EmuBoot.write(dir, files[i], ("data of " + files[i]).getBytes());
        try {
            RecordStore.deleteRecordStore("chen.set");
        } catch (Exception e) {
        }
        EmuBoot.start();
        EmuBoot.open("root1/");
        EmuBoot.open(name + "/");
        return AppController.browser;
    }

    /** Opens the menu and picks the items, each by its number key. */
    static void menu(String numbers) {
        EmuBoot.key(-6);
        for (int i = 0; i < numbers.length(); i++)
            EmuBoot.key(numbers.charAt(i));
    }

    /** Types the text (unless null) into the TextBox on screen and presses OK (the right soft key). */
    static void answer(String text) throws Exception {
        if (text != null) {
            EmuBoot.waitFor(new EmuBoot.Cond() { public boolean ok() { return AppController.display.getCurrent() instanceof TextBox; } });
            ((TextBox) AppController.display.getCurrent()).setString(text);
        }
        J2SEInputMethod im = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        J2SEButton b = J2SEDeviceButtonsHelper.getButton(ButtonName.getButtonName("SOFT2"));
        im.buttonPressed(b, '\0');
        im.buttonReleased(b, '\0');
        EmuBoot.waitFor(new EmuBoot.Cond() { public boolean ok() { return AppController.display.getCurrent() == AppController.show; } });
        Thread.sleep(100);
    }

    /** Waits for the message box, then dismisses it with a key. */
    static void dismissMessage() throws Exception {
        EmuBoot.waitFor(new EmuBoot.Cond() { public boolean ok() { return MessageCanvas.messageShown; } });
        EmuBoot.key(-5);
    }

    static byte[] read(File f) throws Exception {
        RandomAccessFile in = new RandomAccessFile(f, "r");
        byte[] b = new byte[(int) in.length()];
        in.readFully(b);
        in.close();
        return b;
    }

    static java.util.Vector messageLines() throws Exception {
        java.lang.reflect.Field f = MessageCanvas.class.getDeclaredField("lines");
        f.setAccessible(true);
        return (java.util.Vector) f.get(AppController.show);
    }

    @Test
    public void opensFilesByType() throws Exception {
        ListPage page = at("open", new String[] {"a.txt", "b.xyz"});
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(EmuBoot.fsRoot, "root1/open/c.zip")));
        zip.putNextEntry(new ZipEntry("in.txt"));
        zip.write("hello".getBytes());
        zip.close();
        EmuBoot.key('0');
        EmuBoot.open("a.txt");
        EmuBoot.waitFor(new EmuBoot.Cond() { public boolean ok() { return MessageCanvas.handler instanceof TextReader; } });
        MessageCanvas.handler = page;
        EmuBoot.open("b.xyz");
        assertTrue(MessageCanvas.handler instanceof NoteEditor);
        MessageCanvas.handler = page;
        AppController.autotxt = true;
        EmuBoot.open("a.txt");
        assertTrue(MessageCanvas.handler instanceof NoteEditor);
        MessageCanvas.handler = page;
        AppController.autotxt = false;
        EmuBoot.open("c.zip");
        assertTrue(page.locked && page.owner instanceof ArchiveReaderA);
        EmuBoot.waitFor(new EmuBoot.Cond() { public boolean ok() { return "in.txt".equals(AppController.browser.getItem(1)); } });
        EmuBoot.key(-7);
        assertFalse(page.locked);
        assertEquals("root1/open/", page.getCaption());
        // the list came back at its size; a folder made while marking outgrows the marks and
        // moves the marked a.txt to the end, and delete takes a.txt alone
        menu("67");
        EmuBoot.point("a.txt");
        EmuBoot.key(-5);
        menu("3");
        answer("g");
        EmuBoot.key(-8);
        assertEquals("On a|g/|b.xyz|c.zip|", BrowseTest.rows(page));
    }

    @Test
    public void deletesRowsAndRefuses() throws Exception {
        ListPage page = at("del", new String[] {"full/in/x.txt", "a.txt", "b.txt", "gone.txt"});
        File dir = new File(EmuBoot.fsRoot, "root1/del");
        EmuBoot.point("full/");
        EmuBoot.key(-8);
        EmuBoot.point("a.txt");
        menu("2");
        assertFalse(new File(dir, "full").exists() || new File(dir, "a.txt").exists());
        assertEquals("On a|b.txt|gone.txt|", BrowseTest.rows(page));
        // a file gone behind the program's back: the delete fails, says why, and the row stays
        new File(dir, "gone.txt").delete();
        EmuBoot.point("gone.txt");
        EmuBoot.key(-8);
        dismissMessage();
        EmuBoot.point("On a");
        EmuBoot.key(-8);
        assertEquals("On a|b.txt|gone.txt|", BrowseTest.rows(page));
    }

    @Test
    public void renamesAndRefuses() throws Exception {
        ListPage page = at("ren", new String[] {"d/", "a.txt", "b.txt"});
        File dir = new File(EmuBoot.fsRoot, "root1/ren");
        EmuBoot.point("a.txt");
        menu("1");
        EmuBoot.waitFor(new EmuBoot.Cond() { public boolean ok() { return AppController.display.getCurrent() instanceof TextBox; } });
        assertEquals("a.txt", ((TextBox) AppController.display.getCurrent()).getString());
        answer("c.txt");
        assertTrue(new File(dir, "c.txt").exists() && !new File(dir, "a.txt").exists());
        EmuBoot.point("d/");
        menu("1");
        answer("e");
        assertTrue(new File(dir, "e").isDirectory());
        assertEquals("On a|e/|c.txt|b.txt|", BrowseTest.rows(page));
        // an empty name and a name the platform refuses change nothing and show a message
        EmuBoot.point("b.txt");
        menu("1");
        answer("");
        dismissMessage();
        menu("1");
        answer("x/y");
        dismissMessage();
        assertEquals("On a|e/|c.txt|b.txt|", BrowseTest.rows(page));
        assertEquals("data of b.txt", new String(read(new File(dir, "b.txt"))));
    }

    @Test
    public void makesFolderShowsInfoAndMarksRows() throws Exception {
        ListPage page = at("mk", new String[] {"d/", "a.txt", "b.txt", "c.txt"});
        menu("3");
        answer("new");
        assertTrue(new File(EmuBoot.fsRoot, "root1/mk/new").isDirectory());
        // the row that was at the end of the folders moves to the end, keeping its kind
        assertEquals("On a|d/|new/|b.txt|c.txt|a.txt|", BrowseTest.rows(page));
        assertEquals(page.getItemType(3), page.getItemType(5));
        assertEquals(page.getItemType(1), page.getItemType(2));

        EmuBoot.point("a.txt");
        menu("4");
        assertTrue(MessageCanvas.messageShown);
        assertTrue(messageLines().toString().indexOf("13 B") > 0);
        dismissMessage();
        // a folder that is there already: the message names it, down to its last character
        menu("3");
        answer("d");
        assertEquals("[d]", messageLines().toString());
        dismissMessage();
        // a character that overflows the line moves to the next one, also when it ends the body
        String body = "x";
        while (javax.microedition.lcdui.Font.getFont(0, 0, 8).stringWidth(body) <= BaseCanvas.width)
            body += "x";
        AppController.show.showMessage(null, body);
        assertEquals("[" + body.substring(1) + ", x]", messageLines().toString());
        dismissMessage();

        // multi-select: fire marks a and c, delete takes the marked rows only
        menu("67");
        EmuBoot.point("a.txt");
        EmuBoot.key(-5);
        EmuBoot.point("c.txt");
        EmuBoot.key(-5);
        EmuBoot.key(-8);
        assertEquals("On a|d/|new/|b.txt|", BrowseTest.rows(page));
        menu("67");
        // select all, then delete, on a list that fills its 16 slots
        for (int i = 0; i < 12; i++)
            EmuBoot.write(new File(EmuBoot.fsRoot, "root1/mk"), "f" + i, new byte[1]);
        EmuBoot.key('0');
        assertEquals(16, page.getList().count);
        menu("68");
        EmuBoot.key(-8);
        assertEquals("On a|", BrowseTest.rows(page));
    }

    @Test
    public void splitsAndMerges() throws Exception {
        ListPage page = at("split", new String[] {"plain.txt"});
        byte[] data = new byte[2500];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) (i * 7);
        File dir = new File(EmuBoot.fsRoot, "root1/split");
        EmuBoot.write(dir, "x.bin", data);
        EmuBoot.key('0');
        EmuBoot.point("x.bin");
        menu("61");
        answer("1");
        assertEquals(1024, new File(dir, "x.bin.part2").length());
        assertEquals(452, new File(dir, "x.bin.part3").length());
        assertFalse(new File(dir, "x.bin.part4").exists());
        assertEquals("On a|plain.txt|x.bin|x.bin.part1|x.bin.part2|x.bin.part3|", BrowseTest.rows(page));
        EmuBoot.point("x.bin.part1");
        menu("62");
        assertArrayEquals(data, read(new File(dir, "x.bin.he")));
        // a name with no .partN merges nothing
        EmuBoot.point("plain.txt");
        menu("62");
        assertFalse(new File(dir, "plain.he").exists() || new File(dir, "plain.txt.he").exists());
        // nor does a name with letters after .part, and the menu closes as after any merge
        EmuBoot.write(dir, "y.partx", data);
        EmuBoot.key('0');
        EmuBoot.point("y.partx");
        menu("62");
        assertFalse(new File(dir, "y.he").exists() || page.menuOpen);
    }
}
