package c.javay.microedition.lcdui.game;

import c.javay.microedition.lcdui.Canvas;

import javax.microedition.lcdui.Graphics;


/**
 * Drawing goes to SaveImage through getGraphics; the flush methods copy it at the top-left corner
 * (anchor 20 is TOP|LEFT) before flushing.
 */
public class GameCanvas extends Canvas {

    protected GameCanvas(boolean suppressKeyEvents) {
        super(suppressKeyEvents);
    }

    public void flushGraphics() {
        super.getGraphics().drawImage(SaveImage, 0, 0, 20);
        super.flushGraphics();
    }

    public void flushGraphics(int x, int y, int width, int height) {
        super.getGraphics().drawImage(SaveImage, 0, 0, 20);
        super.flushGraphics(x, y, width, height);
    }

    public void PAINT(Graphics g) {
        g.drawImage(SaveImage, 0, 0, 20);
    }

    protected Graphics getGraphics() {
        return SaveImage.getGraphics();
    }

}
