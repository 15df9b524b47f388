package app.archive;

import java.io.ByteArrayOutputStream;

import d.chen.AppController;

/**
 * Runs an item of the operations menu on files of one folder. Item 0 decompiles each chosen class
 * file into a .java file of the same name beside it. What the other items do is not known, so they
 * only say that they are not available.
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
        if (item != 0) {
            AppController.show.showMessage(null, "Not available");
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
