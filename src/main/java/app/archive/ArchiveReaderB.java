/*
 * Reads a rar archive's entries through junrar, from the file or from a parent's in-memory copy.
 * readTable walks the file headers once, turning each into a FileEntry and keeping the junrar
 * header under the entry's name, because read hands that header back to the same Archive to
 * extract. The Archive opened by readTable stays open until onClose, so read works only between
 * the two.
 */
package app.archive;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import com.github.junrar.Archive;
import com.github.junrar.rarfile.FileHeader;

import d.chen.AppController;

/**
 * Rar archives through junrar, which reads the archive from one BookStream, so progress can be
 * polled while it unpacks.
 */
public final class ArchiveReaderB extends ArchiveBrowser
{
    private Archive archive;
    /**
     * Keyed by the entry name after slash conversion, the same key read looks up.
     */
    private Hashtable headers = new Hashtable();

    public ArchiveReaderB(ArchiveBrowser parent, String path, byte[] data)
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
    public ArchiveReaderB(String fileUrl, AppController owner)
    {
        super(owner, fileUrl.substring(fileUrl.lastIndexOf('/') + 1));
        archiveName = fileUrl;
        rootName = fileUrl.substring(fileUrl.lastIndexOf('/') + 1);
        useStream = true;
        readTable();
    }

    private void readTable()
    {
        entries = new Hashtable();
        pending = new Vector();
        try
        {
            archive = new Archive(streamAt(0));
            FileHeader header;
            while ((header = archive.nextFileHeader()) != null)
            {
                FileEntry e = new FileEntry();
                e.name = header.getFileName().replace('\\', '/')
                        + (header.isDirectory() ? "/" : "");
                e.offset = (int) header.getPositionInFile();
                e.length = (int) header.getFullUnpackSize();
                // Sizes and position are cut to int.
                e.compressed = (int) header.getFullPackSize();
                e.crc = header.getFileCRC();
                e.method = header.getUnpMethod();
                if (header.getMTime() != null)
                    e.time = header.getMTime().getTime();
                headers.put(e.name, header);
                pending.addElement(e);
            }
            register(pending);
        }
        catch (Throwable x)
        {
            damaged = true;
            AppController.show.showNotice(rootName + ": T\u1ec7p n\u00e9n h\u1ecfng");
        }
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
            // e.length only sizes the buffer at the start; the output grows if the entry unpacks
            // larger.
            ByteArrayOutputStream out = new ByteArrayOutputStream(e.length);
            archive.extractFile((FileHeader) headers.get(e.name), out);
            return out.toByteArray();
        }
        catch (Throwable x)
        {
            AppController.show.showNotice(e.name + " " + x.toString());
            return null;
        }
    }

    protected void onEntries(Vector queue)
    {
        listOrExtract(queue, current);
    }

    public void loadEntries()
    {
        readTable();
    }

    public void onClose()
    {
        try
        {
            if (archive != null)
                archive.close();
        }
        catch (Exception ignore)
        {}
        // With archive null, a later read fails inside its catch and gives a notice and null.
        archive = null;
        current = null;
    }
}
