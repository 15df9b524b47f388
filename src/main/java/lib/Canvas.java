package lib;

public class Canvas extends c.javay.microedition.lcdui.Canvas {

    public Canvas() {
        super(false);
    }
}
