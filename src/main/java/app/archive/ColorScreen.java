/*
 * Lets the user adjust ListPage's four shared colours one channel at a time, showing twelve rows
 * of red, green and blue values drawn in the very colours being edited. The colours live in
 * ListPage's static fields, and colors and setColors copy them to and from a four-entry array in
 * the order background, title, highlight, bar. saved holds the colours as they were when editing
 * began, so the right soft key can undo every change made during the visit.
 */
package app.archive;

import javax.microedition.lcdui.Graphics;

import d.chen.AppController;

/**
 * Edits the four colours of ListPage: up and down choose one of their red, green and blue parts,
 * left and right lower or raise it. Fire or the left soft key keeps the colours, the right soft
 * key puts the old ones back; both return to the list.
 */
public final class ColorScreen extends BaseCanvas {

    private ListPage back;
    private int row;
    /**
     * Captured lazily on the first paint or key press and cleared on leaving, so each visit starts
     * from the colours in force when it began.
     */
    private int[] saved;
    private String[] names = { "N\u1ec1n", "Ch\u1eef", "Ch\u1ecdn", "Thanh" };

    public ColorScreen(ListPage back) {
        this.back = back;
    }

    static int[] colors() {
        return new int[] { ListPage.bgColor, ListPage.titleColor, ListPage.highlightColor, ListPage.barColor };
    }

    static void setColors(int[] c) {
        ListPage.bgColor = c[0];
        ListPage.titleColor = c[1];
        ListPage.highlightColor = c[2];
        ListPage.barColor = c[3];
    }

    public void paint() {
        if (saved == null)
            saved = colors();
        int[] c = colors();
        int fh = font.getHeight() + 2;
        graphics.setColor(c[0]);
        graphics.fillRect(0, 0, width, height);
        graphics.setColor(c[3]);
        graphics.fillRect(0, 0, width, fh);
        graphics.setColor(c[2]);
        // The highlight band sits one row below the title bar, exactly where the text of the
        // selected row is drawn.
        graphics.fillRect(0, fh * (row + 1), width, fh);
        graphics.setColor(c[1]);
        graphics.drawString("Ca\u0300i \u0111\u0103\u0323t ma\u0300u", 2, 1, Graphics.TOP | Graphics.LEFT);
        for (int i = 0; i < 12; i++) {
            // Rows run three per colour: row i edits colour i / 3, and i % 3 of 0, 1, 2 gives
            // shifts 16, 8, 0 for red, green and blue, so row 4 is colour 1's green.
            int shift = 16 - 8 * (i % 3);
            graphics.drawString(names[i / 3] + " " + "RGB".charAt(i % 3) + ": " + ((c[i / 3] >> shift) & 0xFF),
                    2, fh * (i + 1) + 1, Graphics.TOP | Graphics.LEFT);
        }
        graphics.drawString("L\u01b0u", 0, height, Graphics.BOTTOM | Graphics.LEFT);
        graphics.drawString("Quay la\u0323i", width, height, Graphics.BOTTOM | Graphics.RIGHT);
    }

    public void keyPressed(int key) {
        if (saved == null)
            saved = colors();
        switch (key) {
            case -1:
                // Adding 11 instead of subtracting 1 keeps the remainder non-negative, so row 0
                // wraps to 11.
                row = (row + 11) % 12;
                break;
            case -2:
                row = (row + 1) % 12;
                break;
            case -3:
            case -4:
                // colors returns a fresh array, so ListPage changes only through setColors. Each
                // press moves the part by 8, clamped to 0..255, so 250 raised gives 255. The mask
                // clears the part's byte before the new value is ored in.
                int[] c = colors();
                int shift = 16 - 8 * (row % 3);
                int v = (c[row / 3] >> shift) & 0xFF;
                v = Math.max(0, Math.min(255, v + (key == -4 ? 8 : -8)));
                c[row / 3] = (c[row / 3] & ~(0xFF << shift)) | (v << shift);
                setColors(c);
                break;
            // Restores the saved colours and then shares the exit path, so both keys save the
            // settings and hand key handling back to the list.
            case -7:
                setColors(saved);
                // fall through
            case -5:
            case -6:
                saved = null;
                AppController.saveSetting();
                MessageCanvas.handler = back;
                break;
            // Other keys return without a repaint.
            default:
                return;
        }
        AppController.show.repaint();
    }

    public void keyRepeated(int key) {
        // Only left and right repeat while held, so a part can be swept without repeated presses,
        // while up and down move once per press.
        if (key == -3 || key == -4)
            keyPressed(key);
    }
}
