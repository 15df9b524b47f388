package app.archive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import d.chen.AppController;

/**
 * Tools item 5 and the RMS set of main item 6, through the menu keys.
 */
public class RmsTest {

    static void makeStore() throws Exception {
        RecordStore s = RecordStore.openRecordStore("kept", true);
        s.addRecord(new byte[] {1, 2}, 0, 2);
        s.addRecord(new byte[] {3}, 0, 1);
        s.addRecord(null, 0, 0);
        s.deleteRecord(2);
        s.closeRecordStore();
    }

    /** Runs an RMS set item on the row and dismisses its message; for an import, checks the store came back. */
    static void rms(String row, String item, boolean restored) throws Exception {
        if (restored)
            RecordStore.deleteRecordStore("kept");
        EmuBoot.key('0');
        EmuBoot.point(row);
        FileJobsTest.menu("7" + item);
        assertTrue(MessageCanvas.messageShown);
        EmuBoot.key(-7);
        if (!restored)
            return;
        RecordStore s = RecordStore.openRecordStore("kept", false);
        assertEquals(4, s.getNextRecordID());
        assertArrayEquals(new byte[] {1, 2}, s.getRecord(1));
        assertEquals(0, s.getRecordSize(3));
        assertEquals(2, s.getNumRecords());
        s.closeRecordStore();
    }

    @Test
    public void storeExportImportAndRefuse() throws Exception {
        FileJobsTest.at("rms", new String[] {"f.bin", "out/"});
        File dir = new File(EmuBoot.fsRoot, "root1/rms");
        EmuBoot.write(dir, "f.bin", "plain text".getBytes());
        EmuBoot.point("f.bin");
        FileJobsTest.menu("66");
        EmuBoot.key(-7);
        RecordStore s = RecordStore.openRecordStore("f.bin", false);
        assertArrayEquals("plain text".getBytes(), s.getRecord(1));
        s.closeRecordStore();

        makeStore();
        rms("f.bin", "5", false);
        rms("f.binrms.zip", "3", true);
        rms("out/", "4", false);
        rms("out/", "2", true);
        rms("f.bin", "1", false);
        assertTrue(TextTest.get(AppController.show, "lines").toString().startsWith("[java.io.IOException: Kh\u00f4ng ph\u1ea3i"));
        assertFalse(new File(dir, "kept.rms").exists());
        assertTrue(new File(dir, "out/kept.rms").exists());
    }
}
