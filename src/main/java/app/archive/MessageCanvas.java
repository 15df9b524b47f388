/*
 * Full-screen canvas that owns the off-screen image which other screens draw into through
 * BaseCanvas.graphics. Each paint asks the static handler to refresh into that image, then
 * overlays any message and the progress bar, then copies the image to the screen. showMessage
 * splits text into wrapped lines and shows them at the bottom. The next key press or tap closes
 * the message and brings back the previous displayable; without a message, input goes to the
 * handler. Every input updates lastInput.
 */
package app.archive;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import d.chen.AppController;

public final class MessageCanvas extends Canvas implements Screen
// =========================================================================
{
    private Vector lines = new Vector();
    private Image buffer;
    private Graphics bufferGraphics;
    private int mode, screenWidth, screenHeight, width, lineHeight;
    private String title;
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private Displayable previous;
    /**
     * Time in milliseconds of the most recent key press, repeat or tap.
     */
    public static long lastInput;
    /**
     * Painted over the image on each paint while set. ProgressBar.stop sets it back to null.
     */
    public static ProgressBar progress;
    /**
     * While true, the next key press or tap closes the message instead of reaching the handler.
     */
    public static boolean messageShown;
    public static boolean hasPointer;

    static
    {
        Static.regClass(13);
        cinitclone();
    }

    public MessageCanvas()
    // ---------------
    {
        setFullScreenMode(true);
        // The canvas is its own handler, drawing nothing, until another Screen is installed.
        handler = this;
        screenWidth = getWidth();
        screenHeight = getHeight();
        // Screen size and the buffer's Graphics are published through BaseCanvas so that other
        // screens draw into this image.
        BaseCanvas.width = screenWidth;
        BaseCanvas.height = screenHeight;
        buffer = Image.createImage(screenWidth, screenHeight);
        BaseCanvas.graphics = buffer.getGraphics();
        bufferGraphics = BaseCanvas.graphics;
        mode = 0;
        hasPointer = hasPointerEvents();
        lastInput = System.currentTimeMillis();
    }

    public final void paint(Graphics drawg)
    // -------------------------------------
    {
        // The handler draws first, so the message and the progress bar end up on top of it.
        handler.refresh();
        if (messageShown)
            drawMessage();
        if (progress != null)
            progress.paint(bufferGraphics);
        drawg.drawImage(buffer, 0, 0, Graphics.LEFT | Graphics.TOP);
    }

    public final void showMessage(String title, String body)
    // -----------------------------------------------------------------
    {
        previous = AppController.display.getCurrent();

        this.title = title != null ? title : "Ch\u01b0a c\u00f3 ti\u00eau \u0111\u1ec1";
        if (previous != this)
            AppController.display.setCurrent(this);
        messageShown = true;

        body = body != null ? body : "Kh\u00f4ng bi\u00ea\u0301t l\u00f4\u0303i";
        lines.removeAllElements();
        // Each row is the font height plus 3 pixels of spacing.
        lineHeight = font.getHeight() + 3;
        int textLen = body.length();
        char ch;
        int start = 0;
        char[] text = new char[textLen];
        body.getChars(0, textLen, text, 0);
        width = BaseCanvas.width;
        for (int i = 0; i < textLen; i++)
        {
            ch = text[i];
            // A newline ends a paragraph, which is wrapped on its own. Other control characters
            // become spaces.
            if (ch == '\n')
            {
                text[i] = ' ';
                wrapLine(text, start, i);
                start = i + 1;
            }
            else if (ch >= 0 && ch < 0x20)
            {
                text[i] = ' ';
            }
        }
        // Wraps the text after the last newline, or the whole body when it has none.
        wrapLine(text, start, textLen);
        repaint();
    }

    // Nothing of its own to draw while it is the handler.
    public void refresh()
    {
    }

    public final void showNotice(String msg)
    // --------------------------------------------------
    {
        showMessage("L\u00f4\u0303i", msg);
    }

    // splits text[from..to) into lines that fit the message width
    private void wrapLine(char[] text, int from, int to)
    // --------------------------------------------------
    {
        int len;
        while (from < to)
        {
            len = 0;
            int p = from;
            // Adds character widths until the width is reached. For width 100 and characters 30
            // wide, the sum reaches 120 at the fourth, so p steps back and three characters form
            // the line.
            while ((len < width) && (p < to))
                len += font.charWidth(text[p++]);
            // The character that overflowed the width is pushed to the next line.
            if (len > width)
                p--;
            lines.addElement(new String(text, from, p - from));
            if (p >= to)
                break;
            from = p;
        }
    }

    public final void keyPressed(int k)
    // ---------------------------------
    {
        lastInput = System.currentTimeMillis();
        if (messageShown)
        {
            messageShown = false;
            AppController.display.setCurrent(previous);
            repaint();
        }
        else
            handler.keyPressed(k);
    }

    public final void keyRepeated(int k)
    // ----------------------------------
    {
        lastInput = System.currentTimeMillis();
        handler.keyRepeated(k);
    }

    public final void drawMessage()
    // ----------------------------------
    {
        if (messageShown)
        {
            bufferGraphics.setFont(font);
            bufferGraphics.setColor(0xffffff);
            // The box sits at the bottom of the screen, one row for the title plus one for each
            // line. Line i is drawn in row i + 1.
            int top = BaseCanvas.height - lineHeight * (lines.size() + 1);
            bufferGraphics.fillRect(0, top,
                    width, lineHeight * (lines.size() + 1));
            bufferGraphics.setColor(0xff0000);
            bufferGraphics.drawString(title,
                    width / 2, top + 1,
                    Graphics.HCENTER | Graphics.TOP);
            for (int i = lines.size() - 1; i >= 0; i--)
            {
                String item = (String) lines.elementAt(i);
                if (item == null)
                {
                    continue;
                }
                bufferGraphics.drawString(item,
                        1,
                        top + lineHeight * (i + 1),
                        Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    public void pointerPressed(int x, int y)
    // ===========================================================
    {
        lastInput = System.currentTimeMillis();
        if (messageShown)
        {
            messageShown = false;
            AppController.display.setCurrent(previous);
            repaint();
        }
        else
            handler.pointerPressed(x, y);
    }

	public static void cinitclone() {
	}

	/**
	 * Resets every static field to its default.
	 */
	public static void clears() {
		handler = null;
		lastInput = 0;
		progress = null;
		messageShown = false;
		hasPointer = false;
	}
	
    /**
     * The Screen that MessageCanvas asks to refresh and sends input to. It is set to the canvas in
     * its constructor and replaced when, for example, an editor is opened.
     */
    public static Screen handler;

}
