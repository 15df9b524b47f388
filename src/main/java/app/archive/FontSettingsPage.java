/*
 * Lets the user pick a font face, style and size from a fixed list built on ListPage, with the
 * current choices shown as marks. Fire changes the pending values, and updateMetrics rebuilds
 * font, marks and row heights from them. The left soft key saves and refreshes the browser, and
 * the right soft key puts back the font from when the page opened. Both hand control back to the
 * page given to the constructor.
 */
package app.archive;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import d.chen.AppController;

public final class FontSettingsPage extends ListPage {

    private Handler returnPage;

    private int face, style, size;
    /**
     * Font in use when the page opened, restored by the right soft key.
     */
    private Font savedFont;



    public FontSettingsPage(Handler previous)
    {
        super(new BrowserTask("Ca\u0300i \u0111\u0103\u0323t ph\u00f4ng", new String[] {"Cho\u0323n ph\u00f4ng", "monospace", "proportional",    "system", "Ki\u00ea\u0309u ph\u00f4ng", "\u0110\u00e2\u0323m", "Nghi\u00eang", "Ga\u0323ch d\u01b0\u01a1\u0301i", "Chu\u00e2\u0309n", "C\u01a1\u0303 ph\u00f4ng", "L\u01a1\u0301n",    "in", "Nho\u0309"}, new int[13]), null);
        returnPage = previous;
        textX = 2;
        savedFont = font;
        face = font.getFace();
        size = font.getSize();
        style = font.getStyle();
        // The mark array must exist before updateMetrics writes into it, and turning on selection
        // also makes the base class draw the marks.
        initSelection(false);
        updateMetrics();
    }

    @Override
    public final void paint()
    {
        super.paint();
        graphics.drawString("L\u01b0u", 0, height, Graphics.BOTTOM | Graphics.LEFT);
    }

    @Override
    public final void keyPressed(int key)
    {
        // left soft key keeps the chosen font
        if (key == -6) {
            AppController.browser.menu.refreshLabels();
            AppController.saveSetting();
            MessageCanvas.handler = returnPage;
            AppController.initicon();
            AppController.browser.updateMetrics();
            // No return follows, so -6 also reaches the base keyPressed below after saving.
            AppController.show.repaint();
        }
        // right soft key restores the previous font
        if (key == -7) {
            MessageCanvas.handler = returnPage;
            font = savedFont;
            // Calls the base version, since this class's updateMetrics would rebuild font from
            // face, style and size and undo the restore.
            super.updateMetrics();
            AppController.show.repaint();
            return;
        }
        if (key == -5) {
            select();
            AppController.show.repaint();
            return;
        }
        super.keyPressed(key);
    }

    @Override
    public final void select()
    {
        boolean changed = true;
        // cursor is 1-based, so case 2 is list row 1 with its mark in selected[1]; positions 1, 5
        // and 10 match no case and change nothing.
        switch (cursor) {
            case 2:
                face = Font.FACE_MONOSPACE;
                break;
            case 3:
                face = Font.FACE_PROPORTIONAL;
                break;
            case 4:
                face = Font.FACE_SYSTEM;
                break;
            case 6:
                // Each style case flips one bit, so they combine: bold then italic gives
                // STYLE_BOLD | STYLE_ITALIC, and case 9 clears every bit.
                style ^= Font.STYLE_BOLD;
                break;
            case 7:
                style ^= Font.STYLE_ITALIC;
                break;
            case 8:
                style ^= Font.STYLE_UNDERLINED;
                break;
            case 9:
                style = Font.STYLE_PLAIN;
                break;
            case 11:
                size = Font.SIZE_LARGE;
                break;
            case 12:
                size = Font.SIZE_MEDIUM;
                break;
            case 13:
                size = Font.SIZE_SMALL;
                break;
            default:
                changed = false;
                break;
        }
        if (changed)
            updateMetrics();
    }

    @Override
    public final void updateMetrics()
    {
        selected[1] = face == Font.FACE_MONOSPACE;
        selected[2] = face == Font.FACE_PROPORTIONAL;
        selected[3] = face == Font.FACE_SYSTEM;
        selected[5] = (style & Font.STYLE_BOLD) > 0;
        selected[6] = (style & Font.STYLE_ITALIC) > 0;
        selected[7] = (style & Font.STYLE_UNDERLINED) > 0;
        // Plain is style zero, so this mark is set only while no style bit is on.
        selected[8] = style == Font.STYLE_PLAIN;
        selected[10] = size == Font.SIZE_LARGE;
        selected[11] = size == Font.SIZE_MEDIUM;
        selected[12] = size == Font.SIZE_SMALL;
        font = Font.getFont(face, style, size);
        super.updateMetrics();
    }
}
