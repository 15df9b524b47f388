package app.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import d.chen.AppController;

/**
 * The program starts on the roots, enters a folder made here and lists it (the way up, folders,
 * then files, each sorted), and goes back up to the roots.
 */
public class BrowseTest {

    static String rows(ListPage page) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < page.getList().count; i++)
            b.append(page.getItem(i)).append('|');
        return b.toString();
    }

    @Test
    public void listsRootsEntersFolderAndGoesBack() throws Exception {
        File dir = EmuBoot.folder("browse");
        EmuBoot.write(dir, "b.txt", new byte[] {1});
        EmuBoot.write(dir, "A.jpg", new byte[] {1});
        new File(dir, "zdir").mkdir();
        new File(dir, "adir").mkdir();
        AppController.cinitclone();
        EmuBoot.start();
        ListPage page = AppController.browser;
        assertEquals("\u00d4\u0309", page.getCaption());
        assertTrue(rows(page), rows(page).indexOf("root1/|") >= 0);

        EmuBoot.open("root1/");
        EmuBoot.open("browse/");
        assertEquals("root1/browse/", page.getCaption());
        assertEquals("On a|adir/|zdir/|A.jpg|b.txt|", rows(page));
        assertEquals(6, page.getItemType(1));

        new File(dir, "c.txt").createNewFile();
        EmuBoot.key('0');
        assertEquals("On a|adir/|zdir/|A.jpg|b.txt|c.txt|", rows(page));

        EmuBoot.key(-7);
        assertEquals("root1/", page.getCaption());
        assertEquals("browse/", page.getItem(page.getCursorIndex()));
        EmuBoot.key(-7);
        assertEquals("\u00d4\u0309", page.getCaption());

        // '#' switches to the other pane, which lists the roots too
        EmuBoot.key('#');
        assertTrue(AppController.browser == AppController.browser2 && MessageCanvas.handler == AppController.browser2);
    }
}
