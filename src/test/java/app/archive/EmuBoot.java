package app.archive;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import d.chen.AppController;

/**
 * Boots MicroEmulator once per JVM for the tests: a J2SE device, memory RMS, and the phone's
 * file roots as the sub-folders of fsRoot (root1 is file:///root1/). Then starts the MIDlet and
 * sends keys the way the platform does.
 */
public final class EmuBoot {

    public static File fsRoot;
    private static boolean booted;

    public static synchronized void boot() throws Exception {
        if (booted) return;
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return displayComponent; }
            public InputMethod getDeviceInputMethod() { return inputMethod; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fontManager; }
            public InputStream getResourceAsStream(String name) { return EmuBoot.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        Common common = new Common(context);
        List params = new ArrayList();
        params.add("--rms");
        params.add("memory");
        common.initParams(params, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
        MIDletBridge.getRecordStoreManager().init(MIDletBridge.getMicroEmulator());
        fsRoot = new File("target/emu-fs").getAbsoluteFile();
        new File(fsRoot, "root1").mkdirs();
        Map fs = new HashMap();
        fs.put("fsRoot", fsRoot.getPath() + "/");
        new org.microemu.cldc.file.FileSystem().registerImplementation(fs);
        booted = true;
    }

    /** A fresh folder under root1 (file:///root1/name/), emptied first. */
    public static File folder(String name) throws Exception {
        boot();
        File dir = new File(fsRoot, "root1/" + name);
        delete(dir);
        dir.mkdirs();
        return dir;
    }

    public static void delete(File f) {
        File[] kids = f.listFiles();
        if (kids != null) for (int i = 0; i < kids.length; i++) delete(kids[i]);
        f.delete();
    }

    public static File write(File dir, String name, byte[] data) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
        return f;
    }

    /** Starts a new AppController as the emulator does and waits for its first screen. */
    public static AppController start() throws Exception {
        boot();
        // A message left by an earlier MIDlet in this JVM would take the first key.
        MessageCanvas.messageShown = false;
        AppController midlet = new AppController();
        MIDletBridge.getMIDletAccess(midlet).startApp();
        waitFor(new Cond() { public boolean ok() { return AppController.browser != null && AppController.display.getCurrent() == AppController.show; } });
        return midlet;
    }

    /** Presses and releases each key on the one Canvas, as the platform would. */
    public static void keys(int[] codes) {
        for (int i = 0; i < codes.length; i++) {
            AppController.show.keyPressed(codes[i]);
        }
    }

    public static void key(int code) {
        keys(new int[] {code});
    }

    /** Puts the cursor of the current pane on the row with this name. */
    public static void point(String name) {
        ListPage page = AppController.browser;
        for (int i = 0; i < page.getList().count; i++) {
            if (name.equals(page.getItem(i))) {
                page.cursor = i + 1;
                page.top = 1;
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Moves the cursor to the row with this name and presses fire. */
    public static void open(String name) {
        point(name);
        key(-5);
    }

    public interface Cond { boolean ok() throws Exception; }

    public static void waitFor(Cond c) throws Exception {
        for (int i = 0; i < 250; i++) {
            if (c.ok()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
