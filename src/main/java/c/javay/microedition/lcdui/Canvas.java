package c.javay.microedition.lcdui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Hands the platform's paint and keyPressed calls on as PAINT and leyPressed. SaveImage is an
 * off-screen image of the canvas size.
 */
public class Canvas extends GameCanvas {

    protected Image SaveImage;

    protected Canvas(boolean suppressKeyEvents) {
        super(suppressKeyEvents);
        SaveImage = Image.createImage(getWidth(), getHeight());
    }

    public void paint(Graphics g) {
        PAINT(g);
    }

    public void PAINT(Graphics g) {
    }

    protected void keyPressed(int keyCode) {
        leyPressed(keyCode);
    }

    public void leyPressed(int keyCode) {
    }
}
