package app.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import d.chen.AppController;

/**
 * The reader opened from the file listing and the editor opened by tools item 8.
 */
public class TextTest {

    static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Opens the file in the reader and answers its lines, joined by '|'. */
    static String read(String name) throws Exception {
        EmuBoot.open(name);
        TextReader r = (TextReader) MessageCanvas.handler;
        char[] chars = (char[]) get(r, "charBuf");
        int[] starts = (int[]) get(r, "lineStarts"), lengths = (int[]) get(r, "lineLengths");
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < ((Integer) get(r, "lineCount")).intValue(); i++)
            sb.append(i > 0 ? "|" : "").append(new String(chars, starts[i], lengths[i]));
        return sb.toString();
    }

    static int top() throws Exception {
        return ((Integer) get(MessageCanvas.handler, "topLine")).intValue();
    }

    @Test
    public void readerDecodesPagesAndSavesProgress() throws Exception {
        FileJobsTest.at("reader", new String[] {"a.txt", "e.txt", "u.txt", "w.txt", "1.txt"});
        File dir = new File(EmuBoot.fsRoot, "root1/reader");
        StringBuffer ascii = new StringBuffer();
        for (int i = 1; i <= 40; i++)
            ascii.append("line ").append(i).append("\n");
        EmuBoot.write(dir, "a.txt", ascii.toString().getBytes("US-ASCII"));
        EmuBoot.write(dir, "u.txt", "xin ch\u00e0o\nth\u1ebf gi\u1edbi \ud83d\ude00".getBytes("UTF-8"));
        EmuBoot.write(dir, "e.txt", "ok\ncaf\u00e9".getBytes("UTF-8"));
        EmuBoot.write(dir, "w.txt", "\ufeffone\ntwo\n".getBytes("UTF-16LE"));
        EmuBoot.write(dir, "1.txt", "a\nbc\nd\n".getBytes());

        assertEquals("line 1|line 2|line 3", read("a.txt").substring(0, 20));
        int page = ((Integer) get(MessageCanvas.handler, "linesPerPage")).intValue();
        EmuBoot.keys(new int[] {'8', '8', '6'});
        assertEquals(2 + page, top());
        EmuBoot.keys(new int[] {'2', '4'});
        assertEquals(1, top());
        EmuBoot.keys(new int[] {'6', '8'});
        assertEquals(page + 2, top());
        EmuBoot.key(-7);
        assertEquals(AppController.browser, MessageCanvas.handler);

        assertEquals("xin ch\u00e0o|th\u1ebf gi\u1edbi \ud83d\ude00", read("u.txt"));
        EmuBoot.key(-7);
        assertEquals("ok|caf\u00e9", read("e.txt"));
        EmuBoot.key(-7);
        assertEquals("\ufeffone|two", read("w.txt"));
        EmuBoot.keys(new int[] {'8', -7});

        RecordStore store = RecordStore.openRecordStore("chen.book", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        Hashtable books = new Hashtable();
        while (in.available() > 0) {
            String name = in.readUTF();
            books.put(name, in.readInt() + "," + in.readInt() + "," + in.readInt());
        }
        assertEquals("0," + (page + 3) + ",150", books.get("a.txt"));
        assertEquals("0,1,150", books.get("u.txt"));
        assertEquals("0,2,150", books.get("w.txt"));
        // lines of one character are kept
        assertEquals("a|bc|d", read("1.txt"));
    }

    /** The reader's top line. */
    static String topLine() throws Exception {
        Object r = MessageCanvas.handler;
        return new String((char[]) get(r, "charBuf"), ((int[]) get(r, "lineStarts"))[top()],
                ((int[]) get(r, "lineLengths"))[top()]);
    }

    static File book(String folder, int lines) throws Exception {
        FileJobsTest.at(folder, new String[] {"long.txt"});
        StringBuffer text = new StringBuffer();
        for (int i = 1; i <= lines; i++)
            text.append("Line ").append(i).append(": The quick brown fox\n");
        return EmuBoot.write(new File(EmuBoot.fsRoot, "root1/" + folder), "long.txt", text.toString().getBytes());
    }

    @Test
    public void readerOpensAtTheSavedLineAndDelay() throws Exception {
        book("book", 200);
        read("long.txt");
        EmuBoot.keys(new int[] {'8', '8', '8', '8', '8', -4, -7});
        read("long.txt");
        assertEquals(5, top());
        assertEquals(new Long(155), get(MessageCanvas.handler, "scrollDelay"));
        EmuBoot.key(-7);
    }

    @Test
    public void readerDecodesAgainUpToTheSavedChunkButNotForAnotherFile() throws Exception {
        book("scrolled", 200);
        read("long.txt");
        final Object reader = MessageCanvas.handler;
        for (int i = 0; i < 29; i++)
            EmuBoot.key(-3);
        // auto-scroll on, off and on again
        EmuBoot.keys(new int[] {-5, -5, -5});
        // auto-scroll loads the next chunk, which starts with the lines carried from the last one
        EmuBoot.waitFor(new EmuBoot.Cond() {
            public boolean ok() throws Exception {
                return ((OffsetTracker) get(reader, "progressTracker")).getLast() > 0 && top() > 9;
            }
        });
        // by now one thread scrolls
        int threads = 0;
        for (Object trace : Thread.getAllStackTraces().values())
            threads += java.util.Arrays.toString((Object[]) trace).indexOf("TextReader.run") < 0 ? 0 : 1;
        assertEquals(1, threads);
        EmuBoot.key(-5);
        Thread.sleep(50);
        int top = top();
        String line = topLine();
        EmuBoot.key(-7);
        read("long.txt");
        assertEquals(top, top());
        assertEquals(line, topLine());
        EmuBoot.key(-7);

        // a shorter file of the same name
        book("short", 3);
        read("long.txt");
        assertEquals("Line 1: The quick brown fox", topLine());
        assertEquals(new Long(150), get(MessageCanvas.handler, "scrollDelay"));
        EmuBoot.key(-7);
    }

    @Test
    public void editorInsertsSplitsJoinsAndSaves() throws Exception {
        FileJobsTest.at("editor", new String[] {"n.dat"});
        File dir = new File(EmuBoot.fsRoot, "root1/editor");
        EmuBoot.write(dir, "n.dat", "ab\ncd".getBytes());
        EmuBoot.point("n.dat");
        FileJobsTest.menu("69");
        NoteEditor editor = (NoteEditor) MessageCanvas.handler;
        // up from the first row wraps to the last line, down from the last line back to the first
        EmuBoot.key(-1);
        editor.refresh();
        EmuBoot.keys(new int[] {-2, '2', -2, -5});
        // the third line, made by the split, is drawn ("d" at x 2, row y 31; the cursor is at x 2)
        AppController.show.serviceRepaints();
        Image shot = Image.createImage(BaseCanvas.width, BaseCanvas.height);
        javax.microedition.lcdui.Graphics screen = BaseCanvas.graphics;
        BaseCanvas.graphics = shot.getGraphics();
        editor.refresh();
        BaseCanvas.graphics = screen;
        int[] cell = new int[5 * 14];
        shot.getRGB(cell, 0, 5, 3, 31, 5, 14);
        int ink = 0;
        for (int i = 0; i < cell.length; i++)
            ink |= (cell[i] ^ ListPage.bgColor) & 0xffffff;
        assertTrue(ink != 0);
        EmuBoot.keys(new int[] {'3', -3, -8, -10});
        FileInputStream in = new FileInputStream(new File(dir, "n.dat.txt"));
        byte[] saved = new byte[100];
        assertEquals("aab\r\ncdd\r\n", new String(saved, 0, in.read(saved)));
        in.close();
        // a save that cannot write the file says so
        new File(dir, "n.dat.txt").delete();
        new File(dir, "n.dat.txt/in").mkdirs();
        EmuBoot.key(-10);
        assertTrue(MessageCanvas.messageShown);
    }
}
