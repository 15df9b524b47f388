/*
 * Lets the user browse the entries of an archive in the app's file browser list, and extracts
 * chosen entries to storage. A subclass loads the entry table and calls register, which fills
 * entries (full name to FileEntry) and passes each name with dirTree to AppController.sysname.
 * enterDir and listDir then walk dirTree one directory at a time. openPaths gathers the selected
 * files into queue, recursing through directories, and starts a thread whose run hands them to
 * onEntries; listOrExtract writes them out in archive order. finish climbs one directory, or at
 * the root restores the browser and releases everything.
 */
package app.archive;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import d.chen.AppController;

public abstract class ArchiveBrowser implements Runnable
// =====================================================
{
	/**
	 * Directory paths that ensureDirs has already created, shared by all instances. cinitclone
	 * creates the table from the static initializer, and clears sets it to null.
	 */
	public static Hashtable knownDirs;
    /**
     * Current directory inside the archive, ending in '/', or empty at the root. It is put in
     * front of listed names to form keys of entries.
     */
    protected String archiveName, path = "";
    /**
     * Full entry name to FileEntry. register stores only entries that are not directories, and a
     * repeated name replaces the earlier entry.
     */
    protected Hashtable entries;
    /**
     * Nested Hashtables. listDir looks up each '/'-terminated segment, such as "a/", as a key
     * whose value is the next level. The keys of a level are the names listed for that directory.
     */
    private Hashtable dirTree;
    protected String rootName;
    /**
     * Entries handed to onEntries when run finds no queue. finish empties it at the root, so it
     * must be set by then.
     */
    Vector pending;
    protected AppController owner;
    protected ArchiveBrowser parent;
    /**
     * Whole archive bytes, read by streamAt when useStream is false.
     */
    byte[] data;
    /**
     * False while run handles pending, true while it handles a selection from openPaths.
     * listOrExtract uses it to tell listing from extracting.
     */
    protected boolean queued;
    /**
     * When useStream is true, streamAt reopens archiveName from storage instead of reading data.
     */
    boolean fresh = true, useStream;
    /**
     * Stream kept between calls and reused by streamAt whenever it can seek to the requested
     * offset.
     */
    protected BookStream current;
    /**
     * Browser list and caption replaced by the constructor, and put back by finish at the root.
     */
    private BrowserTask savedList;
    private String savedCaption;
    /**
     * Entries chosen through openPaths. A non-null queue tells run to extract them; run drops it
     * afterwards.
     */
    private Vector queue;
    /**
     * Never changed here, so owner.addyasuo is always asked for ascending order.
     */
    private boolean ascending = true;
    /**
     * Spare array index where sortEntries parks the pivot; it must lie outside the range being
     * sorted.
     */
    int pivotSlot;

    static
    {
        // Registers the class with Static and creates knownDirs before any instance exists.
        Static.regClass(12);
        cinitclone();
    }

    ArchiveBrowser(AppController owner, String title)
    // ----------------------------------------
    {
        // A browser with no owner leaves the file browser untouched. Otherwise the current list
        // and caption are saved, a new list titled title is shown, and top and cursor go to the
        // first row.
        if (owner != null)
        {
            this.owner = owner;
            savedList = AppController.browser.getList();
            savedCaption = AppController.browser.getCaption();
            AppController.browser.setList(new BrowserTask(title));
            System.out.println(savedCaption + "  " + AppController.browser);
            AppController.browser.top = AppController.browser.cursor = 1;
        }
        // dirTree is created in every case, because register and listDir use it with or without an
        // owner.
        dirTree = new Hashtable();
    }

    public final void openPaths(String path)
    // ======================================
    {
        // Wraps the single path in a one-element array.
        openPaths(new String[] { path });
    }

    public abstract void loadEntries();

    /**
     * Returns the bytes of the entry at path. openEntry treats null as nothing to open.
     */
    public abstract byte[] readBytes(String path);

    public final void finish()
    // ========================
    {
        // An empty path means the root. Leaving the root restores the saved list, drops the
        // caches, closes the archive, and returns control to the parent browser or the menu.
        // entries and pending must be set by then.
        if (path.equals(""))
        {
            if (owner != null)
            {
                AppController.browser.setList(savedList);
                AppController.browser.setCaption(savedCaption);

            }
            data = null;
            dirTree.clear();
            dirTree = null;
            entries.clear();
            entries = null;
            pending.removeAllElements();
            pending = null;
            // Lets the subclass release its own resources after the shared caches are dropped.
            onClose();
            // When the archive was opened from inside another archive, the browser is handed back
            // to that browser. Otherwise the browser is unlocked and the menu labels refreshed.
            if (parent != null)
                AppController.browser.owner = parent;
            else
            {
                AppController.browser.locked = false;
                AppController.browser.menu.refreshLabels();
            }
        }
        else
        {
            // Drops the last directory from path. For "a/b/", lastIndexOf('/', 2) is 1, which
            // leaves "a/". For "a/", the search finds nothing, giving -1 and an empty path, the
            // root. enterDir("") then lists the new directory.
            path = path.substring(0, path.lastIndexOf('/', path.length() - 2) + 1);
            enterDir("");
        }
    }

    public final void goUp()
    // =====================
    {
        // Appends an empty name, so the path stays as it is and only the current directory is
        // listed again.
        enterDir("");
    }

    public final void openFile(String filename)
    // =========================================
    {
        NoteEditor editor = new NoteEditor(new StringBuffer().append(
                "file:///").append(AppController.browser.rootPath).append(filename)
                .toString(), AppController.browser);
        editor.loadText(readBytes(filename), 0, 0);
        MessageCanvas.handler = editor;
    }

	/**
	 * Creates each directory prefix of filename under baseDir once. knownDirs remembers the folders
	 * already made. For "x/y/z.txt" it makes baseDir+"x/" and then baseDir+"x/y/". The last
	 * component, having no slash, is never made a directory.
	 */
	public static void ensureDirs(String baseDir, String filename)
    // ========================================
    {
        StringBuffer prefix = new StringBuffer(baseDir);
        int i;
        // Each pass consumes the name up to and including its first slash, so prefix grows one
        // directory at a time.
        while ((i = filename.indexOf("/")) >= 0)
        {
            prefix.append(filename.substring(0, i + 1));
            // The known-directory check stops makeDirectory from being repeated, since
            // listOrExtract calls this for every entry.
            if (!knownDirs.containsKey(prefix.toString()))
            {
                knownDirs.put(prefix.toString(), "/");
                FileStore.makeDirectory(prefix.toString());
            }
            filename = filename.substring(i + 1);
        }
    }

    public final void openEntry(String path)
    // =======================================
    {
        // Names ending in '/' are directories: they are listed in the browser instead of being
        // read.
        if (path.endsWith("/"))
        {
            enterDir(path);
            return;
        }
        byte[] data = readBytes(path);
        if (data == null)
            return;
        // The type code from AppController.guesstypeyasuo picks how the bytes are shown. One group
        // opens a TextReader, another runs LoadTask on its own thread, and another opens a
        // ViewTask. Two groups start nested archive readers, as ArchiveReaderA or ArchiveReaderB,
        // on their own thread. Each such reader becomes the browser's owner and is given this
        // browser.
        int type = AppController.guesstypeyasuo(path);
        switch (type)
        {
        case 99:
        case 104:
        case 3481:
        case 98723:
        case 104973:
        case 115312:
        case 3254818:
            new TextReader(data, path);
            break;
        case 3124:
        case 96323:
        case 105577:
        case 108104:
        case 108272:
        case 117484:
        case 117835:
            new Thread(new LoadTask(data, path, type, AppController.browser))
                    .start();
            break;
        case 102340:
        case 105441:
        case 108324:
        case 111145:
        case 111207:
            new ViewTask(data, path, 1).open();
            break;
        case 104987:
        case 120609:
            // The nested reader runs on its own thread and becomes the browser's owner, so list
            // actions go to it from then on.
            new Thread(
                    (AppController.browser.owner = new ArchiveReaderA(this, path,
                            data))).start();
            break;
        case 112675:
        	new Thread((AppController.browser.owner = new ArchiveReaderB(this,
                    path, data))).start();
            break;
        case 94742904:
        case 94743128:
            // class files start with the 0xCAFE magic
            if (data.length > 10 && (data[0] & 0xFF) == 0xCA
                    && (data[1] & 0xFF) == 0xFE)
            {
                ByteArrayOutputStream bout = new ByteArrayOutputStream(10240);
                // Edit mode 0 decodes the class with Decoder. Any other mode uses Packer, with
                // setMode(0) for mode 1 and setMode(1) otherwise.
                switch (SettingsForm.editMode)
                {
                case 0:
                    Decoder dec = new Decoder(archiveName, false, false);
                    dec.decode(data, true, bout);
                    break;
                default:
                    Packer pk = new Packer(new DataOutputStream(bout));
                    pk.input = data;
                    pk.begin();
                    pk.setMode(SettingsForm.editMode == 1 ? 0 : 1);
                    pk.end();
                    break;
                }
                // The converted text, not the raw class bytes, goes to the reader.
                new TextReader(bout.toByteArray(), path);
                try
                {
                    bout.close();
                }
                catch (IOException ignore)
                {}
                break;
            }
        // Entries whose bytes fail the magic check have no break, so they fall through to here and
        // open as plain text like any unmatched type.
        default:
            NoteEditor editor = new NoteEditor(new StringBuffer().append("file:///").append(AppController.browser.rootPath).append(path).toString(), AppController.browser);
            editor.loadText(data, 0, 0);
            MessageCanvas.handler = editor;
            break;
        }
    }

    public void run()
    {
        // With no queue this is the first run after loading, so pending goes to onEntries. Without
        // an owner there is no list to browse, so finish runs at once; at the root it tears
        // everything down.
        if (queue == null)
        {
            queued = false;
            onEntries(pending);
            if (owner == null)
                finish();
        }
        else
        {
            queued = true;
            onEntries(queue);
            // The selection is cleared and dropped, so a later run without openPaths takes the
            // pending branch.
            queue.removeAllElements();
            queue = null;
        }
    }

    private Enumeration listDir(String base, String sub)
    // --------------------------------------------------
    {
        // Walks every '/'-terminated segment of base plus sub. For "a/b/", it takes
        // dirTree.get("a/") and then .get("b/") and returns that level's keys. An empty path
        // returns the root keys. Every segment must name a directory present in dirTree.
        String path = new StringBuffer().append(base).append(sub).toString();
        Hashtable dir = dirTree;
        int idx1 = 0, idx2 = 0, len = path.length();
        while (++idx2 <= len)
        {
            if (path.charAt(idx2 - 1) == '/')
            {
                dir = (Hashtable) dir.get(path.substring(idx1, idx2));
                idx1 = idx2;
            }
        }
        return dir.keys();
    }

    private void enterDir(String name)
    // --------------------------------
    {
        // Lists before path is updated, because listDir takes the old path and the new name
        // separately.
        Enumeration items = listDir(path, name);
        path = new StringBuffer().append(path).append(name).toString();
        AppController.browser.clearItems(false);
        // The list is rebuilt from scratch: cleared, cursor at the first row, a fixed first item,
        // then the directory's names.
        AppController.browser.top = AppController.browser.cursor = 1;
        AppController.browser.addItem("On a", 2);
        // The root has an empty path, so rootName is shown instead.
        AppController.browser.setCaption(path.length() > 0 ? path : rootName);
        owner.addyasuo(items, ascending);
    }

    /**
     * Depth first, adds the FileEntry of every file under dir to queue. Names with no registered
     * entry add null, which listOrExtract drops later.
     */
    private void collect(Enumeration items, String dir)
    // ------------------------------------
    {
        while (items.hasMoreElements())
        {
            String name = (String) items.nextElement();
            String path = new StringBuffer().append(dir).append(name).toString();
            if (name.endsWith("/"))
            {
                collect(listDir(dir, name), path);
            }
            else
            {
                queue.addElement(entries.get(path));
            }
        }
    }

    /**
     * Receives either pending or the selection from openPaths; queued tells which.
     */
    protected abstract void onEntries(Vector queue);

    /** Set by a reader whose entry table could not be read. */
    boolean damaged;

    /** The bytes of one entry, or null after a message. */
    abstract byte[] read(FileEntry e);

    /**
     * The readers' onEntries. First run: lists the root, or goes back when the table could not be
     * read. Otherwise the entries are written beside the archive in the order they lie in it, the
     * progress strip polling stream, or the archive's stream at the first entry when it is null.
     */
    final void listOrExtract(Vector queue, BookStream stream)
    {
        // First run with a browser: nothing is extracted. A damaged table closes the browser,
        // while a readable one shows the root listing.
        if (!queued && owner != null)
        {
            if (damaged)
                finish();
            else
                goUp();
            return;
        }
        String dir = "file:///" + AppController.browser.rootPath;
        // The array has one slot more than the queue, so pivotSlot = count always fits and lies
        // past the sorted range. For 3 non-null entries the length is 4 and pivotSlot is 3.
        FileEntry[] list = new FileEntry[queue.size() + 1];
        int count = 0;
        // Copies in reverse and skips null entries from names that were not registered.
        for (int i = queue.size() - 1; i >= 0; i--)
            if (queue.elementAt(i) != null)
                list[count++] = (FileEntry) queue.elementAt(i);
        if (count == 0)
            return;
        pivotSlot = count;
        sortEntries(list, 0, count - 1);
        // The total is the end of the entry that lies furthest in, so progress reads as the
        // position within the archive.
        ProgressBar bar = new ProgressBar(rootName, list[count - 1].offset
                + list[count - 1].compressed, false);
        MessageCanvas.progress = bar;
        // The bar's thread polls this stream. Without a caller stream, one is opened at the lowest
        // offset, the first entry after sorting.
        bar.start(stream != null ? stream : streamAt(list[0].offset));
        for (int i = 0; i < count; i++)
        {
            FileEntry e = list[i];
            bar.setTitleAndProgress(e.name, e.offset);
            ensureDirs(dir, e.name);
            byte[] b;
            // Directories are only created. read returns null after reporting a problem, and that
            // entry is skipped.
            if (!e.isDirectory() && (b = read(e)) != null)
                FileStore.saveFile(dir + e.name, b, 0, b.length);
        }
        bar.stop();
        AppController.show.repaint();
    }

    public final void openPaths(String[] paths)
    // =========================================
    {
        // A null selection does nothing and starts no thread.
        if (paths == null)
            return;
        queue = new Vector();
        // Directory names expand into every file beneath them. For path "a/" and selection "b/",
        // it calls collect(listDir("a/", "b/"), "a/b/"). File names are looked up as path plus
        // name.
        for (int i = paths.length - 1; i >= 0; i--)
            if (paths[i].endsWith("/"))
                collect(listDir(path, paths[i]),
                        new StringBuffer().append(path).append(paths[i]).toString());
            else
                queue.addElement(entries.get(new StringBuffer().append(path).append(
                        paths[i]).toString()));
        // Extraction runs on a new thread through run, which passes the queue to onEntries.
        new Thread(this).start();
    }

    protected final void register(Vector entries)
    // -------------------------------------
    {
        int count = entries.size();
        for (int i = 0; i < count; i++)
        {
            FileEntry entry = (FileEntry) entries.elementAt(i);
            if (!entry.isDirectory())
            {
                // Directory entries are skipped, so both entries and dirTree get file names only.
                this.entries.put(entry.name, entry);
                AppController.sysname(entry.name, dirTree);
            }
        }
    }

    /**
     * Quicksort by offset over bot..top inclusive. The left part is handled by recursion and the
     * right part by the loop. The slot at pivotSlot holds the pivot, so it must lie outside the range
     * being sorted.
     */
    final void sortEntries(FileEntry[] entries, int bot, int top)
    // -----------------------------------------------------------
    {
        FileEntry pivot;
        int oi, i, j;
        while (top - bot > 0)
        {
            i = oi = bot;
            j = top;
            // The pivot is kept both in pivotSlot and in key. Position i becomes a hole that the
            // two scans fill alternately.
            entries[pivotSlot] = pivot = entries[i];
            int key = pivot.offset;
            while (i < j)
            {
                // The right scan moves the first smaller offset into the hole at i, and the left
                // scan moves the first larger one into the hole at j. They meet where the pivot
                // belongs. Offsets 30, 10, 20 become 20, 10, 30 with i = 2.
                while ((i < j) && (entries[j].offset >= key))
                    j--;
                entries[i] = entries[j];
                while ((i < j) && (entries[i].offset <= key))
                    i++;
                entries[j] = entries[i];
            }
            entries[i] = entries[pivotSlot];
            // Recurses on oi..i, including the pivot position, then loops on the part right of i.
            sortEntries(entries, oi, i);
            bot = i + 1;
        }
    }

    public final void showInfo(String filename)
    // =========================================
    {
        FileEntry entry;
        // The info is shown only when the current directory holds an entry with this name;
        // otherwise nothing is shown.
        entry = (FileEntry) entries.get(new StringBuffer().append(path).append(
                filename).toString());
        {
            if (entry != null)
            {
                StringBuffer buf = new StringBuffer();
                // The heading line holds the current directory, and the name of the entry goes in
                // the message title.
                buf
                        .append(new StringBuffer().append("Vu\u0300ng:").append(path)
                                .toString());
                buf.append("\nFile Size:");
                buf.append(AppController.showSize(entry.length));
                buf.append("\nCompressed size:");
                buf.append(AppController.showSize(entry.compressed));
                buf.append(new StringBuffer().append("\nCRC32: 0x").append(
                        Integer.toHexString(entry.crc)).toString());
                buf.append(new StringBuffer().append("\nOffset:").append(
                        AppController.showSize(entry.offset)).toString());
                buf.append(AppController.getTime(entry.time));
                AppController.show.showMessage(new StringBuffer().append(
                        "Th\u00f4ng tin:").append(filename).toString(), buf.toString());
            }
        }
    }

    public final BookStream streamAt(int offset)
    // ======================================
    {
        try
        {
            // A cached stream that cannot seek to the offset is closed and dropped. If seeking or
            // closing throws, it is dropped without closing.
            if ((current != null) 
                    && !current.seek(offset))
            {
                current.close();
                current = null;
            }
        }
        catch (Throwable t)
        {
            current = null;
        }
        if (current != null)
            return current;
        if (!useStream)
        {
            // The wrapped array stream already starts at offset, so setPosition(offset) records
            // the position in the archive rather than skipping.
            current = new BookStream(new ByteArrayInputStream(data, offset, data.length - offset));
            current.setPosition(offset);
        }
        else
        {
            try
            {
                // Reopens the archive file and skips to offset. If that fails, current stays null
                // and null is returned.
                current = new BookStream(FileStore.openInputStream(archiveName));
                current.skip(offset);
            }
            catch (Exception ignore)
            {}
        }
        return current;
    }
    
    /**
     * Called by finish at the root, after data, dirTree, entries and pending are released.
     */
    public abstract void onClose();
    
	public static void cinitclone() {
		// Gives ensureDirs an empty table. It must run again after clears before ensureDirs is
		// used.
		knownDirs = new Hashtable();
	}

	public static void clears() {
		knownDirs = null;
	}

}
