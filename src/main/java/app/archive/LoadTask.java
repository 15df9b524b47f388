/*
 * Plays a byte array of audio through the MIDP media Manager. The constructor maps the type code
 * to a content type. run creates and starts the player, then takes over MessageCanvas.handler.
 * playerUpdate stores each player event as the state shown by paint. keyPressed toggles playback
 * or closes the player and hands control back to the listing. keyPressed uses the player that only
 * a successful run sets.
 */
package app.archive;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import d.chen.AppController;

/**
 * Plays an audio file from its bytes and shows its name and the player's state. Fire stops or
 * starts it again, the right soft key closes it and goes back to the listing.
 */
public final class LoadTask extends BaseCanvas implements Runnable, PlayerListener {

	// typeCode is the hash of the lowercase extension: au aac jts mid mp3 wav wma
	private static final int[] CODES = { 3124, 96323, 105577, 108104, 108272, 117484, 117835 };
	/**
	 * Each content type sits at the same index as its code in CODES.
	 */
	private static final String[] TYPES = { "audio/basic", "audio/aac", "audio/x-tone-seq", "audio/midi",
			"audio/mpeg", "audio/x-wav", "audio/x-ms-wma" };

	private byte[] data;
	private String name;
	/**
	 * Stays empty when no code matches.
	 */
	private String type = "";
	private ListPage browser;
	Player player;
	String state;

	public LoadTask(byte[] data, String path, int typeCode, ListPage browser) {
		this.data = data;
		// Text after the last '/'; the whole path when there is none.
		name = path.substring(path.lastIndexOf('/') + 1);
		this.browser = browser;
		// The codes differ, so at most one entry matches.
		for (int i = 0; i < CODES.length; i++) {
			if (CODES[i] == typeCode) {
				type = TYPES[i];
			}
		}
	}

	public final void run() {
		try {
			player = Manager.createPlayer(new ByteArrayInputStream(data), type);
			// Drops this object's reference once the stream wraps the bytes.
			data = null;
			if (player == null) {
				// Shows a notice naming the type and file.
				AppController.show.showNotice(new StringBuffer().append("Kh\u00f4ng ph\u00e1t \u0111\u01b0\u1ee3c ")
						.append(type).append(": ").append(name).toString());
				return;
			}
			player.addPlayerListener(this);
			// Set before start so the first paint has a state to draw.
			state = STARTED;
			player.start();
		} catch (Exception e) {
			AppController.show.showNotice(e.toString());
			return;
		}
		// Only reached after a successful start; on failure the listing keeps control.
		MessageCanvas.handler = this;
		AppController.show.repaint();
	}

	public final void playerUpdate(Player p, String event, Object eventData) {
		// The event string, such as STARTED or STOPPED, becomes the text paint draws.
		state = event;
		AppController.show.repaint();
	}

	public final void paint() {
		graphics.setColor(ListPage.bgColor);
		graphics.fillRect(0, 0, width, height);
		graphics.setColor(ListPage.titleColor);
		graphics.drawString(name, 0, 0, Graphics.TOP | Graphics.LEFT);
		graphics.drawString(state, 0, font.getHeight(), Graphics.TOP | Graphics.LEFT);
		graphics.drawString("Quay la\u0323i", width, height, Graphics.BOTTOM | Graphics.RIGHT);
	}

	public final void keyPressed(int keyCode) {
		try {
			// Fire toggles: any state other than STARTED starts playback again.
			if (keyCode == -5) {
				if (STARTED.equals(state)) {
					state = STOPPED;
					player.stop();
				} else {
					state = STARTED;
					player.start();
				}
			} else if (keyCode == -7) {
				// The right soft key closes the player and returns control to the listing.
				player.close();
				MessageCanvas.handler = browser;
			}
		} catch (MediaException e) {
			AppController.show.showNotice(e.toString());
		}
		// Repaints after every key, handled or not.
		AppController.show.repaint();
	}
}
