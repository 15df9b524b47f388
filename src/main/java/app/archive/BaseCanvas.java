package app.archive;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A screen that draws into MessageCanvas's off-screen buffer (graphics, width by height) with the
 * program's font.
 */
public abstract class BaseCanvas implements Handler {

    public static Font font;
    public static int width, height;
    public static Graphics graphics;

    static { Static.regClass(28); cinitclone(); }

    public void refresh() {
        graphics.setFont(font);
        paint();
    }

    public abstract void paint();

    public void keyPressed(int key) {
    }

    public void keyRepeated(int key) {
    }

    public void pointerPressed(int x, int y) {
    }

    public static void cinitclone() {
    }

    public static void clears() {
        font = null;
        graphics = null;
        width = height = 0;
    }
}
