/*
 * Stand-in for MicroEmulator 2.0.4's javax.microedition.media.Manager, put ahead of it on the
 * classpath. The audio types get the emulator's own players, made as its Manager makes them. The emulator has no camera or
 * video, so capture://video, a file URL and image/gif get a plain player whose VideoControl keeps
 * its location and visibility and whose snapshot is a PNG of a plain frame.
 */
package javax.microedition.media;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.microedition.media.control.VideoControl;

import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTone;

/**
 * Gives out players by content type. The audio types get emulator players, which are opened on the
 * stream and registered with MIDletBridge. Video locators, file URLs and image/gif get the inner
 * VideoPlayer, which only tracks state and display position.
 */
public final class Manager {

	public static final String TONE_DEVICE_LOCATOR = "device://tone";

	private static final PCTone pcTone = new PCTone();

	/**
	 * This stub always returns an empty array, while the JSR-135 Manager lists the types it
	 * supports.
	 */
	public static String[] getSupportedContentTypes(String protocol) {
		return new String[0];
	}

	public static String[] getSupportedProtocols(String contentType) {
		return new String[0];
	}

	public static Player createPlayer(String locator) throws IOException, MediaException {
		if (locator.startsWith("capture://video") || locator.startsWith("file:")) {
			return new VideoPlayer("video/mpeg");
		}
		// An unmatched locator gives null here, where the JSR-135 Manager throws MediaException;
		// createPlayer on a stream does the same for an unknown type.
		return null;
	}

	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		if (type.equals("audio/x-wav") || type.equals("audio/basic") || type.equals("audio/mpeg")) {
			SampledAudioPlayer player = new SampledAudioPlayer();
			player.open(stream, type);
			return added(player);
		}
		if (type.equals("audio/midi")) {
			MidiAudioPlayer player = new MidiAudioPlayer();
			player.open(stream, type);
			return added(player);
		}
		if (type.equals("image/gif")) {
			return new VideoPlayer(type);
		}
		return null;
	}

	private static Player added(Player player) {
		MIDletBridge.addMediaPlayer(player);
		return player;
	}

	public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
		pcTone.play(note, duration, volume);
	}

	private static final class VideoPlayer implements Player, VideoControl {

		private final String type;
		private int state = UNREALIZED;
		private int x, y;
		private boolean visible;

		VideoPlayer(String type) {
			this.type = type;
		}

		public void realize() {
			if (state < REALIZED) {
				state = REALIZED;
			}
		}

		public void prefetch() {
			if (state < PREFETCHED) {
				state = PREFETCHED;
			}
		}

		public void start() {
			state = STARTED;
		}

		public void stop() {
			if (state == STARTED) {
				state = PREFETCHED;
			}
		}

		public void deallocate() {
			if (state > REALIZED) {
				state = REALIZED;
			}
		}

		public void close() {
			state = CLOSED;
		}

		public long setMediaTime(long now) {
			return 0;
		}

		public long getMediaTime() {
			return 0;
		}

		public int getState() {
			return state;
		}

		public long getDuration() {
			return TIME_UNKNOWN;
		}

		public String getContentType() {
			return type;
		}

		public void setLoopCount(int count) {
		}

		public void addPlayerListener(PlayerListener listener) {
		}

		public void removePlayerListener(PlayerListener listener) {
		}

		public Control[] getControls() {
			return new Control[] {this};
		}

		public Control getControl(String name) {
			return name.endsWith("VideoControl") ? this : null;
		}

		public Object initDisplayMode(int mode, Object arg) {
			return null;
		}

		public void setDisplayLocation(int x, int y) {
			this.x = x;
			this.y = y;
		}

		public int getDisplayX() {
			return x;
		}

		public int getDisplayY() {
			return y;
		}

		public void setVisible(boolean visible) {
			this.visible = visible;
		}

		/**
		 * imageType is ignored: every snapshot is a PNG of a black 160x120 frame.
		 */
		public byte[] getSnapshot(String imageType) throws MediaException {
			BufferedImage frame = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				ImageIO.write(frame, "png", out);
			} catch (IOException e) {
				throw new MediaException(e.toString());
			}
			return out.toByteArray();
		}
	}
}
