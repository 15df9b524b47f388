/*
 * Shows a GIF, an MP4 file or the live camera through one player drawn directly on the shared
 * canvas, and turns keys into playback, video position, volume and snapshot actions. The
 * constructor builds and starts the player, then makes this screen the key handler. The back soft
 * key closes the player and hands keys back to the calling screen. Each snapshot runs on its own
 * thread and writes a numbered PNG next to the source path.
 */
package app.archive;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

import d.chen.AppController;

public final class CameraScreen extends BaseCanvas implements Runnable {

	private Player player;
	private VideoControl videoControl;
	private boolean playing = false;
	private String source;
	private Screen returnScreen;
	private int volume = 10;

	public CameraScreen(String input, Screen back) {
		source = input;
		returnScreen = back;
		// Snapshot numbering restarts at zero for every new screen.
		photoCount = 0;
		try {
			// The file extension picks the source; any name not ending in gif or mp4 opens the
			// camera.
			if (input.toLowerCase().endsWith("gif")) {
				// A GIF is read fully into memory and played from a byte stream.
				byte[] d = FileStore.readBytes(input, 0, 0);
				player = Manager
						.createPlayer(new ByteArrayInputStream(d), "image/gif");
			} else if (input.toLowerCase().endsWith("mp4")) {
				player = Manager.createPlayer(input);
			} else {
				player = Manager.createPlayer("capture://video");
			}

			player.realize();

			videoControl = (VideoControl) player
					.getControl("VideoControl");
			// USE_DIRECT_VIDEO draws the video straight onto the shared canvas.
			videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, AppController.show);
			videoControl.setDisplayLocation(0, 0);
			applyVolume();
			AppController.show.repaint();

			startPlayback();
			IdleWatcher.repainting = false;
		} catch (Exception e) {
			AppController.show.showNotice(e.toString());
		}
		// The handler is set even when setup failed, so the back key can still leave this screen.
		MessageCanvas.handler = this;
	}

	private void applyVolume() {
		// The clamped value is written back, so from 5 two presses of '8' give 0, not -5.
		volume = Math.max(0, Math.min(100, volume));
		if (player != null) {
			VolumeControl vc = (VolumeControl) player
					.getControl("VolumeControl");
			if (vc != null) {
				vc.setLevel(volume);
			}
		}
	}

	public final void paint() {
		graphics.setFont(BaseCanvas.font);
		graphics.setColor(ListPage.bgColor);
		graphics.fillRect(0, 0, BaseCanvas.width, BaseCanvas.height);

		graphics.setColor(ListPage.titleColor);
		// Anchor 40 is RIGHT|BOTTOM, putting the label in the lower-right corner; 36 below is
		// LEFT|BOTTOM.
		graphics.drawString("Quay la\u0323i", BaseCanvas.width, BaseCanvas.height,
				40);
		graphics.drawString(new StringBuffer().append("B\u1eaft \u0111\u1ea7u du\u0300ng camera:")
				.append(volume).toString(), 0, BaseCanvas.height, 36);
	}

	private synchronized void startPlayback() {
		// The flag makes repeated presses harmless: a running player is not started twice.
		if (player != null && playing == false) {
			try {
				player.start();
				videoControl.setVisible(true);
			} catch (MediaException me) {
				AppController.show.showNotice(me.toString());
				// Returning early leaves playing false, so a later press tries again.
				return;
			} catch (SecurityException se) {
				AppController.show.showNotice(se.toString());
				return;
			}
			playing = true;
		}
	}

	private synchronized void stopPlayback() {
		if (player != null && playing == true) {
			try {
				videoControl.setVisible(false);
				player.stop();
			} catch (MediaException me) {
				AppController.show.showNotice(me.toString());
			}
			// Cleared even if stop throws, so the next start press retries.
			playing = false;
		}
	}

	public final void keyRepeated(int keyCode) {
		keyPressed(keyCode);
	}

	public final void pointerPressed(int x, int y) {
	}

	public final void keyPressed(int keyCode) {
		// When setup failed there is no video for the arrow keys to move.
		if (videoControl == null && keyCode < 0 && keyCode > -5)
			return;
		switch (keyCode) {
		// Keys -1 to -4 shift the video by 10 pixels; -4 moves left, -3 right, -2 up and -1 down.
		case -6:
			startPlayback();
			break;
		case -7:
			IdleWatcher.repainting = true;
			stopPlayback();
			if (player != null) {
				// Closing releases the player; nulling both fields makes later key presses and
				// snapshots do nothing.
				player.close();
				player = null;
			}
			videoControl = null;
			MessageCanvas.handler = returnScreen;
			break;
		case -4:
			videoControl.setDisplayLocation(videoControl.getDisplayX() - 10,
					videoControl.getDisplayY());
			AppController.show.repaint();
			break;
		case -3:
			videoControl.setDisplayLocation(videoControl.getDisplayX() + 10,
					videoControl.getDisplayY());
			AppController.show.repaint();
			break;
		case -2:
			videoControl.setDisplayLocation(videoControl.getDisplayX(),
					videoControl.getDisplayY() - 10);
			AppController.show.repaint();
			break;
		case -1:
			videoControl.setDisplayLocation(videoControl.getDisplayX(),
					videoControl.getDisplayY() + 10);
			AppController.show.repaint();
			break;
		case 48:
			stopPlayback();
			break;
		case 56:
			volume -= 5;
			applyVolume();
			break;
		case 50:
			volume += 5;
			applyVolume();
			break;
		case -5:
			// Counted before the thread starts, so the third snapshot of "a.mp4" is saved as
			// "a.mp43.png".
			photoCount++;
			new Thread(this).start();
			break;
		default:
			break;
		}
		AppController.show.repaint();
	}

	private int photoCount;

	public final void run() {
		// The back key may drop videoControl while this thread runs.
		VideoControl vc = videoControl;
		if (player != null && vc != null) {
			try {
				byte[] d = vc.getSnapshot(null);
				FileStore.saveFile(new StringBuffer().append(source).append(
						photoCount).append(".png").toString(), d, 0, 0);
			} catch (MediaException e) {
				AppController.show.showNotice(e.toString());
			}
		}
	}

}
