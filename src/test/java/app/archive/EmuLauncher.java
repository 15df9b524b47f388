/*
 * Runs the MIDlet through the emulator's headless entry point and then drives it from system
 * properties, for use from a command line instead of JUnit. The file system is registered first so
 * that the MIDlet's roots resolve. The launcher then waits, presses each listed key in order, can
 * repaint and save the screen, and ends the JVM.
 */
package app.archive;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDeviceButtonsHelper;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.ButtonName;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Starts the MIDlet headless with the phone's roots under -Demu.fsRoot, then presses the keys of
 * -Demu.keys (MIDP codes like -5 or 53, button names like SOFT1, or 'text' pasted into a TextBox),
 * one every 400 ms, saves the screen to -Demu.shot (a PNG file) and exits.
 */
public final class EmuLauncher {

    public static void main(String[] args) throws Exception {
        String root = System.getProperty("emu.fsRoot");
        if (root != null) {
            Map p = new HashMap();
            p.put("fsRoot", new File(root).getAbsolutePath() + "/");
            // The trailing slash is needed because the roots are looked up as sub-folders below
            // this path.
            new org.microemu.cldc.file.FileSystem().registerImplementation(p);
        }
        Headless.main(args);
        // emu.startDelay, in milliseconds and 3000 by default, gives the MIDlet time to show its
        // first screen before any key arrives.
        Thread.sleep(Long.getLong("emu.startDelay", 3000).longValue());
        String keys = System.getProperty("emu.keys", "");
        // An empty property gives no keys, since splitting an empty string would yield one empty
        // key.
        String[] list = keys.length() == 0 ? new String[0] : keys.split(",");
        for (int i = 0; i < list.length; i++) {
            press(list[i].trim());
            Thread.sleep(400);
        }
        String shot = System.getProperty("emu.shot");
        if (shot != null) {
            DisplayAccess da = MIDletBridge.getMIDletAccess().getDisplayAccess();
            da.repaint();
            // The repaint is asynchronous, so the wait lets the display image catch up before it
            // is copied.
            Thread.sleep(500);
            BufferedImage bi = (BufferedImage) ((J2SEMutableImage) DeviceImpl.getEmulatorContext()
                    .getDisplayComponent().getDisplayImage()).getImage();
            ImageIO.write(bi, "png", new File(shot));
        }
        // This ends the JVM even while emulator threads are still running.
        System.exit(0);
    }

    private static void press(String k) {
        J2SEInputMethod im = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        if (k.startsWith("'")) {
            // The first and last characters, the quotes, are dropped. Only the text between them
            // is pasted.
            im.clipboardPaste(k.substring(1, k.length() - 1));
        } else if (k.matches("-?[0-9]+")) {
            DisplayAccess da = MIDletBridge.getMIDletAccess().getDisplayAccess();
            // Numeric codes go straight to the display as a press and release, bypassing device
            // buttons.
            da.keyPressed(Integer.parseInt(k));
            da.keyReleased(Integer.parseInt(k));
        } else {
            J2SEButton b = J2SEDeviceButtonsHelper.getButton(ButtonName.getButtonName(k));
            // Any other word is taken as a device button name, pressed with no character attached.
            im.buttonPressed(b, '\0');
            im.buttonReleased(b, '\0');
        }
    }
}
