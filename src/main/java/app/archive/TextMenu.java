/*
 * Draws a five-item menu at the bottom left of the screen and applies the chosen item to its
 * TextReader. moveUp and moveDown wrap around, and select acts on the highlighted row.
 */
package app.archive;

import javax.microedition.lcdui.Graphics;

/** The reader's options: the three display modes, the header line and auto-scroll. */
final class TextMenu {
	private final TextReader reader;
	private final String[] items = { "T\u00f4 s\u00e1ng", "Cu\u1ed9n trang", "Cu\u1ed9n d\u00f2ng",
			"Ti\u00eau \u0111\u1ec1", "T\u1ef1 cu\u1ed9n" };
	private int selected;

	TextMenu(TextReader reader) {
		this.reader = reader;
	}

	final void paint(Graphics g) {
		// Rows are the font height plus 2; the menu sits on the bottom edge and is as wide as the
		// widest item plus 4.
		int rowHeight = BaseCanvas.font.getHeight() + 2, top = BaseCanvas.height - rowHeight * items.length, w = 0;
		for (int i = 0; i < items.length; i++) {
			w = Math.max(w, BaseCanvas.font.stringWidth(items[i]) + 4);
		}
		g.setColor(ListPage.barColor);
		g.fillRect(0, top, w, rowHeight * items.length);
		for (int i = 0; i < items.length; i++) {
			if (i == selected) {
				g.setColor(ListPage.highlightColor);
				g.fillRect(0, top + i * rowHeight, w, rowHeight);
			}
			g.setColor(ListPage.titleColor);
			g.drawString(items[i], 2, top + i * rowHeight + 1, Graphics.TOP | Graphics.LEFT);
		}
	}

	final void moveUp() {
		// Adding the length before the modulo keeps the index non-negative, so 0 wraps to 4.
		selected = (selected + items.length - 1) % items.length;
	}

	final void moveDown() {
		selected = (selected + 1) % items.length;
	}

	final void select() {
		// Items 0 to 2 set the reader's state to that index.
		if (selected < 3) {
			reader.state = selected;
		} else if (selected == 3) {
			reader.toggleHeader();
		} else if (reader.autoScroll = !reader.autoScroll) {
			new Thread(reader).start();
		}
	}
}
