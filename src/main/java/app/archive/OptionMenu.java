/*
 * A numbered menu drawn as a box at the bottom left of the screen. The selection can be moved with
 * wrap-around or picked by a touch height, and a pick calls the subclass's handleSelection.
 */
package app.archive;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A numbered box of labels at the bottom left of the screen. selected is the 0-based item,
 * itemCount rows of the font's height, labelWidth wide.
 */
public abstract class OptionMenu {

    public int selected;
    public int menuId;
    public String[] items;
    public int labelWidth;
    public int itemCount;

    public abstract void handleSelection();

    public abstract void refreshLabels();

    public void paint(Graphics g) {
        Font f = BaseCanvas.font;
        int fh = f.getHeight();
        // The box is bottom-aligned. For example, with a height of 320, 3 items and a font height
        // of 20, top is 260.
        int top = BaseCanvas.height - itemCount * fh;
        g.setFont(f);
        g.setColor(ListPage.barColor);
        g.fillRect(0, top, labelWidth, itemCount * fh);
        g.setColor(ListPage.highlightColor);
        g.fillRect(0, top + selected * fh, labelWidth, fh);
        g.setColor(ListPage.titleColor);
        g.drawRect(0, top, labelWidth - 1, itemCount * fh - 1);
        for (int i = 0; i < itemCount; i++)
            g.drawString((i + 1) + ". " + items[i], 2, top + i * fh, Graphics.TOP | Graphics.LEFT);
    }

    public void moveUp() {
        // Moving up from item 0 wraps to the last item, and moveDown wraps from the last item back
        // to 0.
        if (--selected < 0)
            selected = itemCount - 1;
    }

    public void moveDown() {
        if (++selected >= itemCount)
            selected = 0;
    }

    public void selectAt(int y) {
        int fh = BaseCanvas.font.getHeight();
        // Converts the y value into a row. With top at 260 and a font height of 20, y = 285
        // selects row 1.
        selected = (y - (BaseCanvas.height - itemCount * fh)) / fh;
        handleSelection();
    }
}
