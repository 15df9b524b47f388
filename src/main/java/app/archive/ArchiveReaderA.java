/*
 * Reads a zip archive's table of contents and the bytes of single entries, either from the archive
 * file by URL or from an in-memory copy handed over by a parent browser. readTable finds the end
 * record near the file's end, reads the central directory into FileEntry objects and passes them
 * to register. read later uses an entry's local header offset to find and unpack its data. Both go
 * through readAt, so the choice of useStream or data made in the constructor decides where bytes
 * come from. A table that fails to parse marks the reader damaged instead of throwing.
 */
package app.archive;

import java.io.IOException;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.Inflater;

import d.chen.AppController;

/**
 * Zip and jar archives: the central directory gives the entries; an entry is stored or deflated
 * after its local header. An archive file is read through streams, a nested one from its bytes.
 */
public final class ArchiveReaderA extends ArchiveBrowser
{

    public ArchiveReaderA(ArchiveBrowser parent, String path, byte[] data)
    {
        super(parent.owner, path);
        this.parent = parent;
        this.data = data;
        archiveName = rootName = path;
        readTable();
    }

    /**
     * With no owner, run() extracts every entry beside the archive and finishes.
     */
    public ArchiveReaderA(String fileUrl, AppController owner)
    {
        super(owner, fileUrl.substring(fileUrl.lastIndexOf('/') + 1));
        archiveName = fileUrl;
        rootName = fileUrl.substring(fileUrl.lastIndexOf('/') + 1);
        // Set before readTable, which takes the size from the file only when useStream is true and
        // from data otherwise.
        useStream = true;
        readTable();
    }

    private void readTable()
    {
        entries = new Hashtable();
        pending = new Vector();
        try
        {
            int size = useStream ? (int) FileStore.openConnection(archiveName).fileSize()
                    : data.length;
            // The end record is 22 bytes and may be followed by a comment of up to 65535 bytes, so
            // it lies in the last 65557 bytes; the scan runs backward from the last place a whole
            // record fits. An archive shorter than 22 bytes starts with p negative and fails at
            // once.
            int tail = Math.min(size, 65557), p = tail - 22;
            byte[] b = readAt(size - tail, tail);
            while (p >= 0 && u32(b, p) != 0x06054b50)
                p--;
            if (p < 0)
                throw new IOException();
            int n = u16(b, p + 10);
            // Offset 16 of the end record holds the directory's start, offset 12 its size and
            // offset 10 the entry count.
            b = readAt(u32(b, p + 16), u32(b, p + 12));
            p = 0;
            for (int i = 0; i < n; i++)
            {
                if (u32(b, p) != 0x02014b50)
                    throw new IOException();
                FileEntry e = new FileEntry();
                int nameLength = u16(b, p + 28);
                // Flag bit 11 marks a UTF-8 name; other names are decoded with the platform's
                // default charset.
                e.name = (u16(b, p + 8) & 0x800) != 0 ? new String(b, p + 46, nameLength,
                        "UTF-8") : new String(b, p + 46, nameLength);
                e.method = u16(b, p + 10);
                e.time = dosTime(u32(b, p + 12));
                e.crc = u32(b, p + 16);
                e.compressed = u32(b, p + 20);
                e.length = u32(b, p + 24);
                e.offset = u32(b, p + 42);
                pending.addElement(e);
                // Each directory record is 46 fixed bytes plus the name, extra field and comment,
                // whose lengths sit at offsets 28, 30 and 32.
                p += 46 + nameLength + u16(b, p + 30) + u16(b, p + 32);
            }
            register(pending);
        }
        catch (Exception x)
        {
            damaged = true;
            AppController.show.showNotice(rootName + ": T\u1ec7p n\u00e9n h\u1ecfng");
        }
    }

    private byte[] readAt(int offset, int length) throws IOException
    {
        byte[] b = new byte[length];
        if (streamAt(offset).read(b, 0, length) != length)
            throw new IOException();
        return b;
    }

    private static int u16(byte[] b, int p)
    {
        // Zip fields are little-endian, low byte first.
        return (b[p] & 0xFF) | (b[p + 1] & 0xFF) << 8;
    }

    private static int u32(byte[] b, int p)
    {
        // Values of 2^31 and up come out negative.
        return u16(b, p) | u16(b, p + 2) << 16;
    }

    /**
     * Unpacks a DOS date and time in the default time zone: seconds are stored halved, so a field
     * of 7 gives 14 s, and months are 1-based, so month 1 becomes Calendar's 0.
     */
    private static long dosTime(int t)
    {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, (t >>> 25) + 1980);
        c.set(Calendar.MONTH, (t >> 21 & 15) - 1);
        c.set(Calendar.DAY_OF_MONTH, t >> 16 & 31);
        c.set(Calendar.HOUR_OF_DAY, t >> 11 & 31);
        c.set(Calendar.MINUTE, t >> 5 & 63);
        c.set(Calendar.SECOND, (t & 31) << 1);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime().getTime();
    }

    public byte[] readBytes(String path)
    {
        FileEntry e = (FileEntry) entries.get(this.path + path);
        return e == null ? null : read(e);
    }

    byte[] read(FileEntry e)
    {
        try
        {
            byte[] b = readAt(e.offset, 30);
            if (u32(b, 0) != 0x04034b50)
                throw new IOException();
            // The local header is 30 bytes with its own name and extra lengths at 26 and 28, which
            // may differ from the directory's, so the data start is computed from them.
            b = readAt(e.offset + 30 + u16(b, 26) + u16(b, 28), e.compressed);
            if (e.method == 0)
                return b;
            byte[] out = new byte[e.length];
            // Any method other than 0 goes to a raw-deflate Inflater with no zlib header; the
            // buffer is sized by the uncompressed length from the directory.
            Inflater inflater = new Inflater(true);
            inflater.setInput(b);
            int n = 0, k;
            while (n < out.length && (k = inflater.inflate(out, n, out.length - n)) > 0)
                n += k;
            inflater.end();
            // Inflating stops when the buffer fills or inflate returns 0; fewer bytes than the
            // directory promised count as a failure and give null.
            if (n != out.length)
                throw new IOException();
            return out;
        }
        catch (Exception x)
        {
            AppController.show.showNotice(e.name + " " + x.toString());
            return null;
        }
    }

    protected void onEntries(Vector queue)
    {
        listOrExtract(queue, null);
    }

    public void loadEntries()
    {
        readTable();
    }

    public void onClose()
    {
        try
        {
            if (current != null)
                current.close();
        }
        catch (IOException ignore)
        {}
        current = null;
    }
}
