package app.archive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.Vector;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

import d.chen.AppController;

public class ArchiveReaderTest {

    static final byte[] TEXT = "m\u1ed9t hai ba\n".getBytes(), BIN = ZipWriteTest.sample(5000, 1),
            DEEP = ZipWriteTest.sample(40000, 2), INNER = "inside\n".getBytes();

    static byte[] zip(String[] names, byte[][] data) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(bytes);
        for (int i = 0; i < names.length; i++) {
            ZipEntry e = new ZipEntry(names[i]);
            if (names[i].endsWith(".bin")) {
                CRC32 crc = new CRC32();
                crc.update(data[i]);
                e.setMethod(ZipEntry.STORED);
                e.setSize(data[i].length);
                e.setCrc(crc.getValue());
            }
            out.putNextEntry(e);
            if (data[i] != null)
                out.write(data[i]);
        }
        out.close();
        return bytes.toByteArray();
    }

    static byte[] sample() throws Exception {
        return zip(new String[] {"b.txt", "a/", "a/x.bin", "a/c/y.txt", "inner.zip", "z.dat"},
                new byte[][] {TEXT, null, BIN, DEEP, zip(new String[] {"in.txt"}, new byte[][] {INNER}), TEXT});
    }

    static String rows() {
        ListPage page = AppController.browser;
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < page.getList().count; i++)
            b.append(i > 0 ? "," : "").append(page.getItem(i));
        return b.toString();
    }

    static void waitRows(final String rows) throws Exception {
        try {
            EmuBoot.waitFor(new EmuBoot.Cond() { public boolean ok() { return rows.equals(rows()); } });
        } catch (AssertionError e) {
            assertEquals(rows, rows());
        }
    }

    static void waitDone(final File f) throws Exception {
        EmuBoot.waitFor(new EmuBoot.Cond() { public boolean ok() { return f.exists() && MessageCanvas.progress == null; } });
        Thread.sleep(100);
    }

    static byte[] read(File f) throws Exception {
        return ZipWriteTest.readAll(new FileInputStream(f));
    }

    static String message() throws Exception {
        Field f = MessageCanvas.class.getDeclaredField("lines");
        f.setAccessible(true);
        Vector lines = (Vector) f.get(AppController.show);
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < lines.size(); i++)
            b.append(lines.elementAt(i)).append('|');
        return b.toString();
    }

    static void enter(String folder) throws Exception {
        MessageCanvas.messageShown = false;
        EmuBoot.start();
        EmuBoot.open("root1/");
        EmuBoot.open(folder + "/");
    }

    @Test
    public void browsesAZipItsFoldersEntriesInfoAndANestedZip() throws Exception {
        EmuBoot.write(EmuBoot.folder("browse"), "s.zip", sample());
        enter("browse");
        EmuBoot.open("s.zip");
        waitRows("On a,a/,b.txt,inner.zip,z.dat");
        assertTrue(AppController.browser.locked);
        ArchiveBrowser reader = AppController.browser.owner;
        EmuBoot.open("a/");
        waitRows("On a,c/,x.bin");
        assertArrayEquals(BIN, reader.readBytes("x.bin"));
        EmuBoot.open("c/");
        assertArrayEquals(DEEP, reader.readBytes("y.txt"));
        EmuBoot.point("y.txt");
        // menu, "Thông tin" (info)
        EmuBoot.keys(new int[] {-6, '4'});
        assertTrue(MessageCanvas.messageShown);
        CRC32 crc = new CRC32();
        crc.update(DEEP);
        String info = message();
        assertTrue(info, info.indexOf("a/c/") > 0 && info.indexOf("39.0 KB") > 0
                && info.indexOf("0x" + Long.toHexString(crc.getValue())) > 0);
        EmuBoot.keys(new int[] {-7, -7, -7});
        waitRows("On a,a/,b.txt,inner.zip,z.dat");
        EmuBoot.open("inner.zip");
        waitRows("On a,in.txt");
        assertArrayEquals(INNER, AppController.browser.owner.readBytes("in.txt"));
        EmuBoot.key(-7);
        waitRows("On a,a/,b.txt,inner.zip,z.dat");
        assertSame(reader, AppController.browser.owner);
        EmuBoot.key(-7);
        waitRows("On a,s.zip");
        assertFalse(AppController.browser.locked);
    }

    @Test
    public void extractsMarkedEntriesAndWholeArchives() throws Exception {
        File dir = EmuBoot.folder("marked");
        EmuBoot.write(dir, "s.zip", sample());
        EmuBoot.write(dir, "whole/s.zip", sample());
        enter("marked");
        EmuBoot.open("s.zip");
        waitRows("On a,a/,b.txt,inner.zip,z.dat");
        // tools, "Nhiều lựa chọn" (mark several); mark a folder and a file; tools, "Giải nén" (extract)
        EmuBoot.keys(new int[] {-6, '6', '7'});
        EmuBoot.point("a/");
        EmuBoot.key(-5);
        EmuBoot.point("z.dat");
        EmuBoot.key(-5);
        EmuBoot.keys(new int[] {-6, '6', '4'});
        waitDone(new File(dir, "a/c/y.txt"));
        assertArrayEquals(TEXT, read(new File(dir, "z.dat")));
        assertArrayEquals(BIN, read(new File(dir, "a/x.bin")));
        assertArrayEquals(DEEP, read(new File(dir, "a/c/y.txt")));
        assertFalse(new File(dir, "b.txt").exists());
        enter("marked");
        EmuBoot.open("whole/");
        EmuBoot.point("s.zip");
        EmuBoot.keys(new int[] {-6, '6', '4'});
        waitDone(new File(dir, "whole/inner.zip"));
        assertArrayEquals(DEEP, read(new File(dir, "whole/a/c/y.txt")));
        assertArrayEquals(TEXT, read(new File(dir, "whole/b.txt")));
        assertFalse(AppController.browser.locked);
    }

    @Test
    public void operationsItem1ExtractsOnlyThePngEntries() throws Exception {
        File dir = EmuBoot.folder("png");
        EmuBoot.write(dir, "p.zip", zip(new String[] {"b.txt", "img/a.png"}, new byte[][] {TEXT, BIN}));
        enter("png");
        EmuBoot.point("p.zip");
        // menu, "Thao tác" (operations), "Giải nén .png"
        EmuBoot.keys(new int[] {-6, '8', '2'});
        waitDone(new File(dir, "img/a.png"));
        assertArrayEquals(BIN, read(new File(dir, "img/a.png")));
        assertFalse(new File(dir, "b.txt").exists());
    }

    @Test
    public void listsAndExtractsARar() throws Exception {
        File dir = EmuBoot.folder("rar");
        EmuBoot.write(dir, "t.rar", ZipWriteTest.readAll(getClass().getResourceAsStream("stored.rar")));
        enter("rar");
        EmuBoot.open("t.rar");
        waitRows("On a,sub/,a.txt");
        EmuBoot.open("sub/");
        waitRows("On a,b.bin");
        EmuBoot.keys(new int[] {-7, -7});
        waitRows("On a,t.rar");
        EmuBoot.point("t.rar");
        EmuBoot.keys(new int[] {-6, '6', '4'});
        waitDone(new File(dir, "sub/b.bin"));
        assertArrayEquals("Hello rar\n".getBytes(), read(new File(dir, "a.txt")));
        byte[] b = new byte[200];
        for (int i = 0; i < 200; i++)
            b[i] = (byte) i;
        assertArrayEquals(b, read(new File(dir, "sub/b.bin")));
    }

    @Test
    public void aDamagedArchiveSaysSoAndKeepsTheListing() throws Exception {
        byte[] zip = sample();
        zip[zip.length - 22] = 'X';
        File dir = EmuBoot.folder("bad");
        EmuBoot.write(dir, "bad.zip", zip);
        EmuBoot.write(dir, "bad.rar", "Rar!\u001a\u0007\u0000 not really".getBytes());
        enter("bad");
        String[] names = {"bad.rar", "bad.zip"};
        for (int i = 0; i < 2; i++) {
            EmuBoot.open(names[i]);
            EmuBoot.waitFor(new EmuBoot.Cond() { public boolean ok() { return !AppController.browser.locked; } });
            assertTrue(MessageCanvas.messageShown);
            assertTrue(message(), message().indexOf(names[i]) >= 0);
            waitRows("On a,bad.rar,bad.zip");
            EmuBoot.key(-5);
        }
    }
}
