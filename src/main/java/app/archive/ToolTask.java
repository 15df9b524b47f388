package app.archive;

import java.io.ByteArrayOutputStream;

import d.chen.AppController;

/**
 * Runs an item of the operations menu on files of one folder. Item 0 decompiles each chosen class
 * file into a .java file of the same name beside it. Items 1 and 3 extract only the .png or .txt
 * entries of each chosen zip, jar or rar file beside it, with their folders, as the tools menu's
 * extraction does. What the other items do is not known, so they only say that they are not
 * available.
 */
public final class ToolTask implements Runnable {
    private String dirUrl;
    private String[] names;
    private int item;

    public ToolTask(String dirUrl, String fileName, int item) {
        this(dirUrl, new String[] { fileName }, item);
    }

    public ToolTask(String dirUrl, String[] names, int item) {
        this.dirUrl = dirUrl;
        this.names = names;
        this.item = item;
    }

    public void run() {
        if (item == 1 || item == 3) {
            String suffix = item == 1 ? ".png" : ".txt";
            for (int i = 0; i < names.length; i++) {
                int k = AppController.kind(names[i]);
                if (k != 5 && k != 9 && k != 12)
                    continue;
                ArchiveBrowser reader = k == 5 ? (ArchiveBrowser) new ArchiveReaderB(dirUrl + names[i], null)
                        : new ArchiveReaderA(dirUrl + names[i], null);
                for (int j = reader.pending.size() - 1; j >= 0; j--)
                    if (!((FileEntry) reader.pending.elementAt(j)).name.toLowerCase().endsWith(suffix))
                        reader.pending.removeElementAt(j);
                reader.run();
            }
            return;
        }
        if (item != 0) {
            AppController.show.showMessage(null, "Kh\u00f4ng c\u00f3 s\u1eb5n");
            return;
        }
        StringBuffer report = new StringBuffer();
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            byte[] data = FileStore.readBytes(dirUrl + name, 0, 0);
            if (data == null || data.length <= 10 || (data[0] & 0xFF) != 0xCA || (data[1] & 0xFF) != 0xFE) {
                continue;
            }
            String javaName = (name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name) + ".java";
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                new Decoder(name, false, false).decode(data, true, out);
                if (FileStore.saveFile(dirUrl + javaName, out.toByteArray(), 0, 0)) {
                    report.append(javaName).append('\n');
                }
            } catch (Throwable e) {
                report.append(name).append(": ").append(e).append('\n');
            }
        }
        AppController.show.showMessage("Ho\u00e0n th\u00e0nh", report.toString());
    }
}
