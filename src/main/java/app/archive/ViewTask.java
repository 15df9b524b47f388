package app.archive;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import d.chen.AppController;

/**
 * Shows an image made from a file's bytes. The arrow keys move an image larger than the screen,
 * the right soft key goes back.
 */
public final class ViewTask extends BaseCanvas {

	private byte[] data;
	private String name;
	private Image image;
	private Screen previous;
	int x, y;

	public ViewTask(byte[] data, String path, int mode) {
		this.data = data;
		name = path.substring(path.lastIndexOf('/') + 1);
	}

	public final void open() {
		try {
			image = Image.createImage(data, 0, data.length);
		} catch (Exception e) {
			AppController.show.showNotice(new StringBuffer().append("Kh\u00f4ng pha\u0309i a\u0309nh: ")
					.append(name).toString());
			return;
		}
		data = null;
		previous = MessageCanvas.handler;
		MessageCanvas.handler = this;
		AppController.show.repaint();
	}

	public final void paint() {
		graphics.setColor(ListPage.bgColor);
		graphics.fillRect(0, 0, width, height);
		int w = image.getWidth(), h = image.getHeight();
		// an image smaller than the screen is centred and does not move
		graphics.drawImage(image, w < width ? (width - w) / 2 : x, h < height ? (height - h) / 2 : y,
				Graphics.TOP | Graphics.LEFT);
		graphics.setColor(ListPage.titleColor);
		graphics.drawString(name, 0, height, Graphics.BOTTOM | Graphics.LEFT);
		graphics.drawString("Quay la\u0323i", width, height, Graphics.BOTTOM | Graphics.RIGHT);
	}

	public final void keyPressed(int keyCode) {
		switch (keyCode) {
		case -1:
			y += 10;
			break;
		case -2:
			y -= 10;
			break;
		case -3:
			x += 10;
			break;
		case -4:
			x -= 10;
			break;
		case -7:
			image = null;
			MessageCanvas.handler = previous;
			AppController.show.repaint();
			return;
		default:
			return;
		}
		// keeps the image over the whole screen
		x = Math.max(Math.min(x, 0), Math.min(0, width - image.getWidth()));
		y = Math.max(Math.min(y, 0), Math.min(0, height - image.getHeight()));
		AppController.show.repaint();
	}

	public final void keyRepeated(int keyCode) {
		keyPressed(keyCode);
	}
}
