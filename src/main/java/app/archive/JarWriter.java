/*
 * Writes a zip archive one entry at a time. putEntry opens an entry and writes its local header,
 * write streams that entry's data, and closeEntry appends the CRC and sizes. finish writes the
 * central directory from the closed entries. Calls must run in that order, finish before close, or
 * the archive has no directory. Each entry's offset is taken from out.written before its header is
 * written, so the central directory can point back to it.
 */
package app.archive;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;
import java.util.zip.CRC32;

/**
 * Writes a zip archive to a stream: each entry's local header, its data (deflated when the method
 * is 8, else stored), a data descriptor with its CRC-32 and sizes, and at the end the central
 * directory and its end record.
 */
public final class JarWriter
{
    private OutputWrapper out;
    private byte[] buf;
    private DeflateStream deflater;
    private CRC32 crc = new CRC32();
    /**
     * Closed entries, in write order, waiting for the central directory.
     */
    private Vector done = new Vector();
    private FileEntry entry;
    /**
     * By default entries are deflated at level 6; the setters only affect entries opened
     * afterwards.
     */
    private int level = 6, method = 8;

    public JarWriter(OutputWrapper out, int bufSize)
    {
        this.out = out;
        buf = new byte[bufSize];
    }

    public void setLevel(int level)
    {
        this.level = level;
    }

    public void setMethod(int method)
    {
        this.method = method;
    }

    public void putEntry(String name) throws IOException
    {
        // Opening a new entry closes the previous one, so callers need not call closeEntry between
        // entries.
        closeEntry();
        entry = new FileEntry();
        entry.name = name;
        entry.method = method;
        entry.offset = out.written;
        entry.time = System.currentTimeMillis();
        crc.reset();
        // One deflater is created on first use and reused; reset clears its state and totals for
        // each new entry.
        if (deflater == null)
            deflater = new DeflateStream(level, true);
        deflater.setLevel(level);
        deflater.reset();
        writeHeader(entry, false);
    }

    public void write(byte[] b, int off, int len) throws IOException
    {
        // The CRC and length always cover the uncompressed bytes; write needs an open entry.
        crc.update(b, off, len);
        entry.length += len;
        if (entry.method != 8)
        {
            out.write(b, off, len);
            return;
        }
        deflater.setInput(b, off, len);
        // Drains compressed output until the deflater has consumed all of this input.
        while (!deflater.needsInput())
            out.write(buf, 0, deflater.deflate(buf, 0, buf.length));
    }

    public void closeEntry() throws IOException
    {
        // Does nothing without an open entry, so putEntry and finish can call it unconditionally.
        if (entry == null)
            return;
        if (entry.method == 8)
        {
            deflater.finish();
            // Keeps draining after finish until the final deflate block is out.
            while (!deflater.isFinished())
                out.write(buf, 0, deflater.deflate(buf, 0, buf.length));
            entry.compressed = deflater.getTotalOut();
        }
        else
            entry.compressed = entry.length;
        entry.crc = (int) crc.getValue();
        // The 16-byte data descriptor holds the signature, CRC, compressed size and uncompressed
        // size.
        byte[] d = new byte[16];
        put(d, 0, 0x08074b50, 4);
        put(d, 4, entry.crc, 4);
        put(d, 8, entry.compressed, 4);
        put(d, 12, entry.length, 4);
        out.write(d, 0, 16);
        done.addElement(entry);
        entry = null;
    }

    public void finish() throws IOException
    {
        closeEntry();
        // start is the offset where the central directory begins; n is the entry count.
        int start = out.written, n = done.size();
        for (int i = 0; i < n; i++)
            writeHeader((FileEntry) done.elementAt(i), true);
        byte[] end = new byte[22];
        put(end, 0, 0x06054b50, 4);
        // The two counts (entries on this disk, entries in total) are equal; disk numbers and
        // comment length stay 0.
        put(end, 8, n, 2);
        put(end, 10, n, 2);
        put(end, 12, out.written - start, 4);
        put(end, 16, start, 4);
        out.write(end, 0, 22);
        out.flush();
    }

    public void close() throws IOException
    {
        // Only closes the stream; it does not call finish.
        out.close();
    }

    /**
     * A local header leaves CRC and sizes 0 (flag 8: they follow the data); flag 0x800 marks UTF-8
     * names.
     */
    private void writeHeader(FileEntry e, boolean central) throws IOException
    {
        byte[] name = e.name.getBytes("UTF-8");
        // The local header is 30 bytes plus the name, and the central header 46 plus the name.
        // Fields shift by 2, since central headers add a version-made-by field at offset 4.
        int at = central ? 16 : 14;
        byte[] h = new byte[at + 16 + (central ? 14 : 0) + name.length];
        put(h, 0, central ? 0x02014b50 : 0x04034b50, 4);
        if (central)
            put(h, 4, 20, 2);
        put(h, at - 10, 20, 2);
        put(h, at - 8, 0x808, 2);
        put(h, at - 6, e.method, 2);
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(e.time));
        // DOS time keeps seconds halved: 13:45:30 gives 13<<11 | 45<<5 | 15 = 28079.
        put(h, at - 4, c.get(Calendar.HOUR_OF_DAY) << 11 | c.get(Calendar.MINUTE) << 5
                | c.get(Calendar.SECOND) >> 1, 2);
        // Calendar months start at 0, so one is added; the year counts from 1980.
        put(h, at - 2, (c.get(Calendar.YEAR) - 1980) << 9 | (c.get(Calendar.MONTH) + 1) << 5
                | c.get(Calendar.DAY_OF_MONTH), 2);
        if (central)
        {
            put(h, 16, e.crc, 4);
            put(h, 20, e.compressed, 4);
            put(h, 24, e.length, 4);
            // The relative offset of the local header that putEntry recorded.
            put(h, 42, e.offset, 4);
        }
        put(h, at + 12, name.length, 2);
        // The name follows the fixed fields directly; extra-field and comment lengths stay 0.
        System.arraycopy(name, 0, h, h.length - name.length, name.length);
        out.write(h, 0, h.length);
    }

    private static void put(byte[] b, int off, int value, int len)
    {
        // Little-endian: the low byte comes first, so 0x04034b50 is written as 50 4b 03 04.
        for (int i = 0; i < len; i++)
            b[off + i] = (byte) (value >> (i << 3));
    }
}
