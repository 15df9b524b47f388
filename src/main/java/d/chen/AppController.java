package d.chen;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import app.archive.*;

/**
 * The MIDlet and the file jobs of both panes. A pane's rootPath is the folder it lists, such as
 * "root1/docs/", or "" for the list of roots. Row 0 of a folder is the way up. Inside an archive
 * (locked) the jobs go to the pane's ArchiveBrowser.
 */
public class AppController extends MIDlet implements ActionHandler, CommandListener, Runnable {

    public static MessageCanvas show;
    public static Display display;
    public static ListPage browser, browser1, browser2;
    public static boolean autotxt;

    /** Listings sorted by type (extension) before name. */
    static boolean byType;
    /** Left margin of the row text, or -1 for the icon width. */
    static int margin;
    static String background;

    private static final String ROOTS = "\u00d4\u0309";

    private TextBox box;
    private Command ok;
    private int asking;
    private String answer;
    private boolean started, destroyed;

    static { Static.regClass(1); cinitclone(); }

    protected void startApp() {
        if (started) {
            display.setCurrent(show);
            return;
        }
        started = true;
        display = Display.getDisplay(this);
        show = new MessageCanvas();
        loadSetting();
        browser1 = pane();
        browser2 = pane();
        browser = browser1;
        initicon();
        if (background != null)
            setBackground(background);
        MessageCanvas.handler = browser1;
        new Thread(new IdleWatcher(this)).start();
        display.setCurrent(show);
    }

    private ListPage pane() {
        ListPage page = new ListPage(new BrowserTask(ROOTS), this);
        browser = page;
        page.setMenu(new ActionMenu(page));
        page.rootPath = "";
        list(page);
        return page;
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        if (destroyed)
            return;
        destroyed = true;
        saveSetting();
        // the statics start afresh, as in a new VM, when the MIDlet is started again
        new Static().restart();
        notifyDestroyed();
    }

    /**
     * Lists the page's folder: the way up, then the folders and the files, each block sorted.
     */
    static void list(ListPage page) {
        page.clearItems(false);
        page.top = page.cursor = 1;
        if (page.rootPath.length() == 0) {
            page.setCaption(ROOTS);
            Enumeration e = FileSystemRegistry.listRoots();
            while (e.hasMoreElements())
                page.addItem((String) e.nextElement(), 0);
            return;
        }
        page.setCaption(page.rootPath);
        page.addItem("On a", 2);
        try {
            FileConnection fc = (FileConnection) Connector.open("file:///" + page.rootPath, Connector.READ);
            add(page, fc.list(), true);
            fc.close();
        } catch (Exception e) {
            show.showNotice(e.toString());
        }
    }

    public void addyasuo(Enumeration names, boolean ascending) {
        add(browser, names, ascending);
    }

    private static void add(ListPage page, Enumeration names, boolean ascending) {
        Vector dirs = new Vector(), files = new Vector();
        while (names.hasMoreElements()) {
            String s = (String) names.nextElement();
            (s.endsWith("/") ? dirs : files).addElement(s);
        }
        addSorted(page, dirs, ascending);
        addSorted(page, files, ascending);
        show.repaint();
    }

    private static void addSorted(ListPage page, Vector names, boolean ascending) {
        int n = names.size();
        String[] keys = new String[n];
        int[] order = new int[n];
        for (int i = 0; i < n; i++) {
            String s = (String) names.elementAt(i);
            keys[i] = byType ? s.substring(s.lastIndexOf('.') + 1) + "\u0000" + s : s;
            order[i] = i;
        }
        BrowserTask.sort(keys, order, 0, n - 1);
        for (int i = 0; i < n; i++) {
            String s = (String) names.elementAt(order[ascending ? i : n - 1 - i]);
            page.addItem(s, kind(s) - 1);
        }
    }

    /**
     * The row kind (icon) of a name as a row holds it, one above what addItem is given: 6 folder,
     * 2 text, 4 sound, 5 rar, 7 image, 8 class, 9 jar, 10 mp4, 12 zip, 11 anything else. 1 is a
     * root and 3 the way up.
     */
    public static int kind(String name) {
        if (name.endsWith("/"))
            return 6;
        switch (guesstypeyasuo(name)) {
            case 99: case 104: case 3481: case 98723: case 104973: case 115312: case 3254818:
                return 2;
            case 3124: case 96323: case 105577: case 108104: case 108272: case 117484: case 117835:
                return 4;
            case 112675:
                return 5;
            case 102340: case 105441: case 108324: case 111145: case 111207:
                return 7;
            case 94742904: case 94743128:
                return 8;
            case 104987:
                return 9;
            case 108273:
                return 10;
            case 120609:
                return 12;
            default:
                return 11;
        }
    }

    public static int guesstypeyasuo(String path) {
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/'))
            return 0;
        return path.substring(dot + 1).toLowerCase().hashCode();
    }

    public void select() {
        ListPage page = browser;
        int i = page.getCursorIndex();
        if (page.getList().count == 0)
            return;
        String name = page.getItem(i);
        if (page.locked) {
            if (i == 0)
                page.owner.finish();
            else
                page.owner.openEntry(name);
        } else if (page.rootPath.length() > 0 && i == 0) {
            back();
        } else if (name.endsWith("/")) {
            page.rootPath += name;
            list(page);
        } else
            open(page, name);
        show.repaint();
    }

    /**
     * Opens a file by its type, as ArchiveBrowser.openEntry does for an entry.
     */
    private void open(ListPage page, String name) {
        String url = "file:///" + page.rootPath + name;
        int k = kind(name);
        byte[] data = null;
        if (k == 4 || k == 7 || k == 8)
            if ((data = FileStore.readBytes(url, 0, 0)) == null)
                return;
        switch (k) {
            case 2:
                if (autotxt && guesstypeyasuo(name) == 115312)
                    break;
                new TextReader(url);
                return;
            case 4:
                new Thread(new LoadTask(data, name, guesstypeyasuo(name), page)).start();
                return;
            case 7:
                new ViewTask(data, name, 1).open();
                return;
            case 5:
            case 9:
            case 12:
                page.owner = k == 5 ? (ArchiveBrowser) new ArchiveReaderB(url, this) : new ArchiveReaderA(url, this);
                page.locked = true;
                page.menu.refreshLabels();
                new Thread(page.owner).start();
                return;
            case 8:
                if (data.length > 10 && (data[0] & 0xFF) == 0xCA && (data[1] & 0xFF) == 0xFE) {
                    ByteArrayOutputStream bout = new ByteArrayOutputStream(10240);
                    if (SettingsForm.editMode == 0) {
                        new Decoder(url, false, false).decode(data, true, bout);
                    } else {
                        Packer pk = new Packer(new DataOutputStream(bout));
                        pk.input = data;
                        pk.begin();
                        pk.setMode(SettingsForm.editMode == 1 ? 0 : 1);
                        pk.end();
                    }
                    new TextReader(bout.toByteArray(), name);
                    return;
                }
                break;
            case 10:
                new CameraScreen(url, page);
                return;
        }
        NoteEditor viewer = new NoteEditor(url, page);
        viewer.loadText(FileStore.readBytes(url, 0, SettingsForm.maxBytes), 0, 0);
        MessageCanvas.handler = viewer;
    }

    public void back() {
        ListPage page = browser;
        if (page.locked) {
            page.owner.finish();
            show.repaint();
            return;
        }
        String path = page.rootPath;
        if (path.length() == 0)
            return;
        page.rootPath = path.substring(0, path.lastIndexOf('/', path.length() - 2) + 1);
        list(page);
        // the cursor goes to the folder just left
        BrowserTask rows = page.getList();
        for (int i = 0; i < rows.count; i++)
            if (rows.items[i].equals(path.substring(page.rootPath.length()))) {
                page.cursor = i + 1;
                page.top = Math.min(i + 1, BaseCanvas.height / (BaseCanvas.font.getHeight() + 2) - 2);
            }
        show.repaint();
    }

    public void fresh() {
        ListPage page = browser;
        if (page.locked) {
            page.owner.goUp();
        } else {
            int cursor = page.cursor, top = page.top;
            list(page);
            if (cursor <= page.getList().count) {
                page.cursor = cursor;
                page.top = top;
            }
        }
        show.repaint();
    }

    /**
     * Deletes the row's file, or its folder with all inside. Rows of an archive, the roots and the
     * way up are not deleted.
     */
    public boolean dodelete(int index) {
        ListPage page = browser;
        if (page.locked || page.rootPath.length() == 0 || index <= 0)
            return false;
        try {
            delete("file:///" + page.rootPath + page.getItem(index));
            return true;
        } catch (Exception e) {
            show.showNotice(e.toString());
            return false;
        }
    }

    private static void delete(String url) throws IOException {
        FileConnection fc = (FileConnection) Connector.open(url, Connector.READ_WRITE);
        try {
            if (fc.isDirectory())
                for (Enumeration e = fc.list("*", true); e.hasMoreElements();)
                    delete(url + e.nextElement());
            fc.delete();
        } finally {
            fc.close();
        }
    }

    public void create() {
        if (!browser.locked && browser.rootPath.length() > 0)
            ask(1, "M\u01a1\u0301i", "", TextField.ANY);
    }

    public void rename() {
        int i = browser.getCursorIndex();
        if (browser.locked || browser.rootPath.length() == 0 || i == 0)
            return;
        String name = browser.getItem(i);
        ask(0, "T\u00ean", name.endsWith("/") ? name.substring(0, name.length() - 1) : name, TextField.ANY);
    }

    /**
     * Split: the cursor file is cut into name.part1, name.part2, ... of the size asked, in KB.
     */
    public void fenge() {
        int i = browser.getCursorIndex();
        if (browser.rootPath.length() > 0 && i > 0 && !browser.getItem(i).endsWith("/"))
            ask(2, "Ph\u00e2n \u0111o\u1ea1n (KB)", "100", TextField.NUMERIC);
    }

    /**
     * Type settings: the listings are sorted by type (extension) and then name, or by name alone.
     */
    public void setname() {
        byType = !byType;
        saveSetting();
        fresh();
        show.showMessage("Ca\u0300i \u0111\u0103\u0323t loa\u0323i", byType ? "X\u1ebfp theo lo\u1ea1i" : "X\u1ebfp theo t\u00ean");
    }

    /**
     * Screen settings: the left margin of the row text in pixels; an empty answer puts it back
     * beside the icons.
     */
    public void setpinmu() {
        ask(3, "Ca\u0300i \u0111\u0103\u0323t ma\u0300n hi\u0300nh", margin < 0 ? "" : String.valueOf(margin), TextField.NUMERIC);
    }

    /**
     * Background: the cursor image is drawn behind the lists; any other row takes it away.
     */
    public void setback() {
        int i = browser.getCursorIndex();
        if (browser.locked)
            return;
        ListPage.icons[14] = null;
        background = null;
        if (browser.rootPath.length() > 0 && i > 0)
            setBackground("file:///" + browser.rootPath + browser.getItem(i));
        saveSetting();
        show.repaint();
    }

    private static void setBackground(String url) {
        byte[] data = FileStore.readBytes(url, 0, 0);
        try {
            ListPage.icons[14] = Image.createImage(data, 0, data.length);
            background = url;
        } catch (Exception e) {
        }
    }

    private void ask(int what, String title, String text, int constraints) {
        asking = what;
        box = new TextBox(title, text, 255, constraints);
        box.addCommand(ok = new Command("OK", Command.OK, 1));
        box.addCommand(new Command("Huy\u0309", Command.BACK, 1));
        box.setCommandListener(this);
        display.setCurrent(box);
    }

    public void commandAction(Command c, Displayable d) {
        display.setCurrent(show);
        if (c == ok) {
            answer = box.getString().trim();
            // runs once the canvas is current, so a message returns to it
            display.callSerially(this);
        }
    }

    /**
     * Carries out the answer given in the text box.
     */
    public void run() {
        ListPage page = browser;
        String name = answer;
        if (asking == 3) {
            margin = name.length() == 0 ? -1 : Integer.parseInt(name);
            initicon();
            saveSetting();
            show.repaint();
            return;
        }
        if (name.length() == 0) {
            show.showNotice("T\u00ean tr\u00f4\u0301ng");
            return;
        }
        int i = page.getCursorIndex();
        String url = "file:///" + page.rootPath;
        if (asking == 0) {
            String old = page.getItem(i);
            String result = FileStore.renameFile(url + old, name);
            if (result.equals(name))
                page.getList().items[i] = old.endsWith("/") ? name + "/" : name;
            else
                show.showNotice(result);
        } else if (asking == 1) {
            url += name + "/";
            if (isFolder(url)) {
                show.showNotice(name);
                return;
            }
            FileStore.makeDirectory(url);
            if (isFolder(url))
                page.insertItem(name + "/");
            else
                show.showNotice(name);
        } else {
            split(url + page.getItem(i), Integer.parseInt(name) * 1024);
        }
        show.repaint();
    }

    private static boolean isFolder(String url) {
        try {
            FileConnection fc = (FileConnection) Connector.open(url, Connector.READ);
            boolean dir = fc.exists() && fc.isDirectory();
            fc.close();
            return dir;
        } catch (Exception e) {
            return false;
        }
    }

    private static void split(String url, int size) {
        if (size <= 0)
            return;
        InputStream in = FileStore.openInputStream(url);
        try {
            byte[] buf = new byte[Math.min(size, 40960)];
            int part = 0;
            boolean more = true;
            while (more) {
                OutputStream out = null;
                int left = size, len;
                while (left > 0 && (len = in.read(buf, 0, Math.min(left, buf.length))) > 0) {
                    if (out == null) {
                        out = FileStore.openOutputStream(url + ".part" + (++part));
                        append(url + ".part" + part);
                    }
                    out.write(buf, 0, len);
                    left -= len;
                }
                more = left == 0;
                if (out != null)
                    out.close();
            }
            in.close();
        } catch (Exception e) {
            show.showNotice(e.toString());
        }
    }

    public void showInfo(String name) {
        ListPage page = browser;
        int i = page.getCursorIndex();
        if (name == null)
            name = page.getItem(i);
        if (page.locked) {
            page.owner.showInfo(name);
            return;
        }
        if (page.rootPath.length() > 0 && i == 0)
            return;
        try {
            FileConnection fc = (FileConnection) Connector.open("file:///" + page.rootPath + name, Connector.READ);
            long size = fc.isDirectory() ? fc.directorySize(true) : fc.fileSize();
            String body = "Vu\u0300ng:" + page.rootPath + "\nFile Size:" + showSize(size) + getTime(fc.lastModified());
            fc.close();
            show.showMessage("Th\u00f4ng tin:" + name, body);
        } catch (Exception e) {
            show.showNotice(e.toString());
        }
    }

    /**
     * Adds a file just made in a folder that a pane lists.
     */
    public static void append(String url) {
        int p = url.lastIndexOf('/');
        String name = url.substring(p + 1);
        ListPage[] panes = { browser1, browser2 };
        for (int i = 0; i < 2; i++) {
            ListPage page = panes[i];
            if (page == null || page.locked || page.rootPath.length() == 0 || name.length() == 0
                    || !url.substring(0, p + 1).equals("file:///" + page.rootPath))
                continue;
            BrowserTask rows = page.getList();
            int j = rows.count;
            while (--j >= 0 && !name.equals(rows.items[j]))
                ;
            if (j < 0)
                page.addItem(name, kind(name) - 1);
        }
        if (show != null)
            show.repaint();
    }

    public static void sysname(String name, Hashtable tree) {
        int from = 0, i;
        while ((i = name.indexOf('/', from)) >= 0) {
            String dir = name.substring(from, i + 1);
            Hashtable sub = (Hashtable) tree.get(dir);
            if (sub == null)
                tree.put(dir, sub = new Hashtable());
            tree = sub;
            from = i + 1;
        }
        if (from < name.length())
            tree.put(name.substring(from), name);
    }

    public static String showSize(long n) {
        if (n < 1024)
            return n + " B";
        if (n < 1048576)
            return n / 1024 + "." + n % 1024 * 10 / 1024 + " KB";
        return n / 1048576 + "." + n % 1048576 * 10 / 1048576 + " MB";
    }

    public static String showTime() {
        Calendar c = Calendar.getInstance();
        return two(c.get(Calendar.HOUR_OF_DAY)) + ":" + two(c.get(Calendar.MINUTE));
    }

    public static String getTime(long time) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(time));
        return "\nth\u1eddi gian:" + c.get(Calendar.YEAR) + "-" + two(c.get(Calendar.MONTH) + 1) + "-"
                + two(c.get(Calendar.DAY_OF_MONTH)) + " " + two(c.get(Calendar.HOUR_OF_DAY)) + ":" + two(c.get(Calendar.MINUTE));
    }

    private static String two(int n) {
        return n < 10 ? "0" + n : String.valueOf(n);
    }

    /**
     * Blank icons of the row height; the multi-select mark (icons[13]) is a filled square. The
     * background (icons[14]) is kept.
     */
    public static void initicon() {
        int h = BaseCanvas.font.getHeight() + 2;
        Image[] icons = new Image[15];
        Image blank = Image.createRGBImage(new int[h * h], h, h, true);
        for (int i = 0; i < 13; i++)
            icons[i] = blank;
        int[] mark = new int[h * h];
        for (int i = h * h - 1; i >= 0; i--)
            if (i / h > h / 4 && i / h < h - h / 4 && i % h > h / 4 && i % h < h - h / 4)
                mark[i] = 0xFF000000 | ListPage.titleColor;
        icons[13] = Image.createRGBImage(mark, h, h, true);
        if (ListPage.icons != null)
            icons[14] = ListPage.icons[14];
        ListPage.icons = icons;
        if (browser1 != null)
            browser1.textX = browser2.textX = margin < 0 ? h + 2 : margin;
    }

    /**
     * Keeps the font, the colours, the toggles, the sort, the margin, the background and the
     * system values in the record store "chen.set".
     */
    public static void saveSetting() {
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bout);
            Font f = BaseCanvas.font;
            int[] values = { f.getFace(), f.getStyle(), f.getSize(), ListPage.bgColor, ListPage.titleColor,
                    ListPage.highlightColor, ListPage.barColor, SettingsForm.maxBytes, SettingsForm.editMode,
                    SettingsForm.readMemory, SettingsForm.textBufferSize, SettingsForm.charBufferSize, margin };
            for (int i = 0; i < values.length; i++)
                out.writeInt(values[i]);
            out.writeBoolean(autotxt);
            out.writeBoolean(IdleWatcher.running);
            out.writeBoolean(byType);
            out.writeUTF(background == null ? "" : background);
            byte[] b = bout.toByteArray();
            RecordStore rs = RecordStore.openRecordStore("chen.set", true);
            if (rs.getNumRecords() == 0)
                rs.addRecord(b, 0, b.length);
            else
                rs.setRecord(1, b, 0, b.length);
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    private static void loadSetting() {
        BaseCanvas.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        ListPage.bgColor = 0xFFFFFF;
        ListPage.titleColor = 0x000000;
        ListPage.highlightColor = 0x99CCFF;
        ListPage.barColor = 0xDDDDDD;
        try {
            RecordStore rs = RecordStore.openRecordStore("chen.set", true);
            if (rs.getNumRecords() == 0) {
                rs.closeRecordStore();
                return;
            }
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
            rs.closeRecordStore();
            int[] v = new int[13];
            for (int i = 0; i < v.length; i++)
                v[i] = in.readInt();
            BaseCanvas.font = Font.getFont(v[0], v[1], v[2]);
            ListPage.bgColor = v[3];
            ListPage.titleColor = v[4];
            ListPage.highlightColor = v[5];
            ListPage.barColor = v[6];
            SettingsForm.maxBytes = v[7];
            SettingsForm.editMode = v[8];
            SettingsForm.readMemory = v[9];
            SettingsForm.textBufferSize = v[10];
            SettingsForm.charBufferSize = v[11];
            margin = v[12];
            autotxt = in.readBoolean();
            IdleWatcher.running = in.readBoolean();
            byType = in.readBoolean();
            background = in.readUTF();
            if (background.length() == 0)
                background = null;
        } catch (Exception e) {
        }
    }

    public static void cinitclone() {
        autotxt = false;
        byType = false;
        margin = -1;
        background = null;
    }

    public static void clears() {
        display = null;
        browser = browser1 = browser2 = null;
        autotxt = false;
        background = null;
    }
}
