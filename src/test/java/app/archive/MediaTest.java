/*
 * Plays, views and records media through the browser by opening files made here. It checks that a
 * supported type reaches its screen and that an unsupported or broken one shows a message, and
 * that back returns to the same list page each time. listing starts the MIDlet and opens a folder,
 * and waitForScreen polls the shared handler until a screen of the wanted type takes over.
 */
package app.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.BeforeClass;
import org.junit.Test;

import d.chen.AppController;

public class MediaTest {

    /**
     * Runs once before all tests. An existing .asoundrc is left alone, and one written here is not
     * removed.
     */
    @BeforeClass
    public static void nullSoundDevice() throws Exception {
        // Java Sound needs an ALSA device; where there is no sound card, a null one (ALSA reads $HOME)
        File rc = new File(System.getenv("HOME"), ".asoundrc");
        if (!new File("/dev/snd").exists() && !rc.exists()) {
            FileOutputStream out = new FileOutputStream(rc);
            out.write("pcm.!default {\n  type null\n}\nctl.!default {\n  type hw\n  card 0\n}\n".getBytes());
            out.close();
        }
    }

    private static ListPage listing(String folder) throws Exception {
        EmuBoot.start();
        EmuBoot.open("root1/");
        if (folder != null) EmuBoot.open(folder + "/");
        return AppController.browser;
    }

    private static Screen waitForScreen(final Class type) throws Exception {
        EmuBoot.waitFor(new EmuBoot.Cond() { public boolean ok() { return type.isInstance(MessageCanvas.handler); } });
        return MessageCanvas.handler;
    }

    @Test
    public void wavPlaysAndOtherTypesGiveAMessage() throws Exception {
        File dir = EmuBoot.folder("audio");
        // 800 zero bytes at 8000 Hz, 8 bits, mono make 0.1 s of silence, short enough to reach the
        // end quickly.
        byte[] pcm = new byte[800];
        ByteArrayOutputStream wav = new ByteArrayOutputStream();
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), new AudioFormat(8000f, 8, 1, false, false), pcm.length),
                AudioFileFormat.Type.WAVE, wav);
        EmuBoot.write(dir, "tone.wav", wav.toByteArray());
        // Raw bytes under an unsupported extension must give a message and leave the list on
        // screen.
        EmuBoot.write(dir, "song.wma", pcm);
        ListPage page = listing("audio");
        EmuBoot.open("tone.wav");
        final LoadTask task = (LoadTask) waitForScreen(LoadTask.class);
        // the player reaches the end only once started
        EmuBoot.waitFor(new EmuBoot.Cond() { public boolean ok() { return "endOfMedia".equals(task.state); } });
        EmuBoot.key(-7);
        assertSame(page, MessageCanvas.handler);
        EmuBoot.open("song.wma");
        EmuBoot.waitFor(new EmuBoot.Cond() { public boolean ok() { return MessageCanvas.messageShown; } });
        assertSame(page, MessageCanvas.handler);
        EmuBoot.key(-7);
    }

    @Test
    public void pngShowsAndMovesWithinItsEdges() throws Exception {
        File dir = EmuBoot.folder("images");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // 400 by 300 pixels is larger than the screen, so the view has room to scroll both ways.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", png);
        EmuBoot.write(dir, "big.png", png.toByteArray());
        EmuBoot.write(dir, "bad.png", new byte[] {1, 2, 3});
        ListPage page = listing("images");
        EmuBoot.open("big.png");
        ViewTask view = (ViewTask) waitForScreen(ViewTask.class);
        // Left and up from the start must leave the offsets at 0: the image's top left corner
        // cannot move inside the screen.
        EmuBoot.keys(new int[] {-3, -1});
        assertEquals(0, view.x);
        assertEquals(0, view.y);
        for (int i = 0; i < 40; i++) EmuBoot.keys(new int[] {-4, -2});
        // The offsets stop negative, with the image's right and bottom edges on the screen's
        // edges. On a 240-pixel-wide screen, for example, x stops at -160.
        assertEquals(BaseCanvas.width - 400, view.x);
        assertEquals(BaseCanvas.height - 300, view.y);
        EmuBoot.key(-7);
        assertSame(page, MessageCanvas.handler);
        EmuBoot.open("bad.png");
        // Three bytes are not a PNG, so opening it shows a message instead of a view.
        assertTrue(MessageCanvas.messageShown);
        assertSame(page, MessageCanvas.handler);
        EmuBoot.key(-7);
    }

    @Test
    public void cameraFromOperationsSavesASnapshot() throws Exception {
        final File shot = new File(EmuBoot.fsRoot, "root1/myzhaxian1.png");
        // Deleting the file first makes the length check below wait for a snapshot written by this
        // run.
        shot.delete();
        ListPage page = listing(null);
        // menu, main item 8 "Operations", then set 5 item 9 the camera
        EmuBoot.keys(new int[] {-6, '8', '9'});
        waitForScreen(CameraScreen.class);
        EmuBoot.key(-5);
        EmuBoot.waitFor(new EmuBoot.Cond() { public boolean ok() { return shot.length() > 0; } });
        // Bytes 1 to 3 of the PNG signature read PNG.
        assertEquals("PNG", new String(java.nio.file.Files.readAllBytes(shot.toPath()), 1, 3));
        EmuBoot.key(-7);
        assertSame(page, MessageCanvas.handler);
        // a camera that cannot be set up leaves the arrows nothing to move; back still returns
        new CameraScreen("file:///root1/gone.gif", page);
        assertTrue(MessageCanvas.messageShown);
        // With no camera set up, fire and the arrows act on nothing, and back must still restore
        // the page.
        EmuBoot.keys(new int[] {-5, -4, -1, -7});
        assertSame(page, MessageCanvas.handler);
    }
}
