/*
 * A small line editor canvas. loadText splits bytes into per-line arrays, keyPressed moves a
 * pixel-based cursor and edits the current line, paint draws each byte with a glyph cut from a
 * font image, and saveToFile writes the lines back out. Characters come from the key tables in
 * keyChars, chosen by inputMode, or from a system TextBox that replaces the whole current line.
 * The cursor's pixel position, topLine and scrollX together decide which line and column each edit
 * touches.
 */
package app.archive;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class NoteEditor extends BaseCanvas implements CommandListener
{
    /**
     * Each element is one line as a byte array without its line break; loadText leaves at least
     * one.
     */
    private Vector lines;

    private TextBox textBox;
    /**
     * 0 lowercase, 1 one capital, 2 capitals, 3 digits, 4 text box, as handled in keyPressed.
     */
    private int inputMode;
    private static String[] keyChars;
    private String[] modeNames;

    /**
     * cursorX is 2 + column * charWidth and cursorY is 3 + visible row * lineHeight; edits derive
     * the column and line from these, so both must stay on that grid.
     */
    private int cursorX;
    private int cursorY;
    /**
     * scrollX is the horizontal pixel offset applied in paint; topLine is the index of the first
     * visible line.
     */
    private int scrollX;
    private int topLine;
    private int visibleLines;

    private String fileName;
    private Handler returnScreen;
    private Image[] glyphs;
    private int lineHeight;
    private int charWidth;

    private Command saveCommand;
    private Command cancelCommand;

    static { Static.regClass(5); cinitclone(); }

    // a held navigation key moves five steps at a time
    public final void keyRepeated(int keyCode)
    {
        // Only negative codes other than -5 repeat, so holding the key that inserts a line break
        // adds just one break.
        if(keyCode < 0 && keyCode != -5)
        {
            int i;
            for(i = 0; i < 5; i++)
                keyPressed(keyCode);

        }
    }

    public final void commandAction(Command command, Displayable displayable)
    {
        if(command == saveCommand)
            try
            {
                // The edited text replaces the line under the cursor, stored as UTF-8; cancel
                // skips this, and both return to the main screen.
                int i = (cursorY - 3) / lineHeight;
                lines.setElementAt(textBox.getString().getBytes("utf-8"), topLine + i);
                d.chen.AppController.show.repaint();
            }
            catch (Throwable ignored) { }
        d.chen.AppController.display.setCurrent(d.chen.AppController.show);
    }

    private void insertChar(int ch)
    {
        // Column and line come from the cursor grid: cursorX 20 and cursorY 31 give column 3 and
        // visible row 2, that is line topLine + 2.
        int i = (cursorX - 2) / charWidth;
        int j = (cursorY - 3) / lineHeight;
        j += topLine;
        byte[] line = (byte[])lines.elementAt(j);
        int k;
        byte[] buf;
        if (ch == 10)
        {
            // the new line keeps the indentation of the current one
            buf = line;
            k = 0;
            // The indent is the index of the first non-space byte; a line of only spaces, or an
            // empty one, gives 0.
            for (int m = 0; m < buf.length; m++)
            {
                if (buf[m] == 32) {
                    continue;
                }
                k = m;
                break;
            }

            int indent = k;

            // At the end of a line the new line holds only the indent spaces; otherwise the line
            // is cut at the column and its tail moves down behind the indent, so "  abcd" cut at
            // column 4 gives "  ab" and "  cd".
            if (i == line.length) {
                buf = new byte[indent];

                fillSpaces(buf, 0, indent);

                lines.insertElementAt(buf, j + 1);
            } else {
                buf = new byte[i];
                System.arraycopy(line, 0, buf, 0, i);
                lines.setElementAt(buf, j);
                buf = new byte[line.length - i + indent];
                fillSpaces(buf, 0, indent);
                System.arraycopy(line, i, buf, indent, line.length - i);
                lines.insertElementAt(buf, j + 1);
            }

            cursorX = 2 + indent * charWidth;
            moveDown();
        } else {
            // Any other code is inserted as one byte at the column, shifting the rest of the line
            // right.
            buf = new byte[line.length + 1];
            System.arraycopy(line, 0, buf, 0, i);
            buf[i] = (byte)ch;
            System.arraycopy(line, i, buf, i + 1, line.length - i);
            lines.setElementAt(buf, j);
            cursorX += charWidth;
        }
    }

    public NoteEditor(String fileName, Handler returnScreen)
    {
        lines = new Vector(200);
        modeNames = new String[] { "abc", "Abc", "ABC", "123", "Chinese" };

        textBox = new TextBox("S\u01b0\u0309a do\u0300ng", null, 1024, TextField.ANY);

        inputMode = 0;
        saveCommand = new Command("L\u01b0u", Command.OK, 1);
        cancelCommand = new Command("Huy\u0309", Command.BACK, 1);
        glyphs = new Image[96];

        try
        {
            int textColor = 0xff000000 | ListPage.titleColor;
            Image fontImage = Image.createImage("/chen/h");
            // The font strip is 564 by 14 pixels: 94 cells of 6 pixels each, for glyphs 1 to 94.
            int[] pixels = new int[564 * 14];
            fontImage.getRGB(pixels, 0, 564, 0, 0, 564, 14);
            // white becomes transparent, everything else takes the text colour
            for (int j = 0; j < pixels.length; j++)
            {
                // Pure white (-1) keeps its RGB but gets alpha 0.
                if (pixels[j] == -1)
                    pixels[j] &= 16777215;
                else {
                    pixels[j] = textColor;
                }
            }

            Image colouredFont = Image.createRGBImage(pixels, 564, 14, true);
            for (int k = 0; k < 94; k++) {
                // Glyph k+1 takes cell k; glyphs 0 and 95 are cut from x 38 at widths 6 and 3.
                glyphs[(k + 1)] = Image.createImage(colouredFont, k * 6, 0, 6, 14, 0);
            }

            glyphs[95] = Image.createImage(colouredFont, 38, 0, 3, 14, 0);
            glyphs[0] = Image.createImage(colouredFont, 38, 0, 6, 14, 0);
        }
        catch (Throwable error)
        {
            d.chen.AppController.show.showNotice(error.toString());
        }

        lineHeight = 14;
        charWidth = 6;
        // One row is held back for the status line at the bottom.
        visibleLines = height / lineHeight - 1;
        this.fileName = fileName;
        this.returnScreen = returnScreen;
        cursorX = 2;
        cursorY = 3;
        scrollX = 0;
        textBox.addCommand(saveCommand);
        textBox.addCommand(cancelCommand);
        textBox.setCommandListener(this);
    }

    public final void paint()
    {
        graphics.setColor(ListPage.bgColor);
        graphics.fillRect(0, 0, width, height);
        graphics.setColor(ListPage.titleColor);
        graphics.translate(-scrollX, 0);

        int i = lines.size();
        // Only lines from topLine up to visibleLines further down, or to the last line, are drawn.
        int j = visibleLines + topLine;
        if (i < j) {
            j = i;
        }
        for (int k = topLine; k < j; k++)
        {
            byte[] line = (byte[])lines.elementAt(k);
            for (int m = 0; m < line.length; m++) {
                // A byte b from 32 to 126 draws glyph b - 32; control bytes, 127 and negative
                // bytes draw glyph 14. Anchor 20 is TOP|LEFT.
                graphics.drawImage(glyphs[((line[m] <= 31) || (line[m] >= 127) ? 14 : line[m] - 32)], 2 + m * charWidth, 3 + (k - topLine) * lineHeight, 20);
            }
        }
        graphics.setColor(16711680);
        // A red bar one line high marks the cursor, drawn before the translation is undone so it
        // scrolls with the text.
        graphics.drawLine(cursorX, cursorY, cursorX, cursorY + lineHeight);
        graphics.setColor(ListPage.titleColor);
        graphics.translate(scrollX, 0);
        graphics.drawString(modeNames[inputMode], width - 1, height - 1, 40);
        // The status shows the 1-based line and 0-based column, then the line count and the
        // current line's length; anchors 40 and 36 are BOTTOM|RIGHT and BOTTOM|LEFT.
        graphics.drawString("Menu [" + (1 + topLine + (cursorY - 3) / lineHeight) + "," + ((cursorX - 2) / charWidth) + "] [" + i + "," + ((byte[])lines.elementAt(topLine + (cursorY - 3) / lineHeight)).length + "]", 1, height - 1, 36);
    }

    public final void keyPressed(int key)
    {
        switch (key)
        {
            case -1:
                moveUp();
                break;
            case -2:
                moveDown();
                break;
            case -3:
                // Past column 0 (cursorX 8 or more exceeds charWidth) step left and scroll back if
                // the cursor leaves the view; in column 0 below the first visible row, jump to the
                // end of the row above.
                if (cursorX > charWidth) {
                    cursorX -= charWidth;
                    if (cursorX < scrollX) {
                        scrollX -= charWidth;
                    }
                }
                else if (cursorY > lineHeight) {
                    cursorY -= lineHeight;
                    cursorX = 2 + ((byte[])lines.elementAt(topLine + (cursorY - 3) / lineHeight)).length * charWidth;

                    // Scroll right one cell at a time until the cursor sits at least 5 pixels
                    // inside the right edge.
                    while (width < cursorX - scrollX + 5)
                        scrollX += charWidth;
                }
                else
                {
                    moveUp();
                }
                break;
            case -4:
                int i = (cursorX - 2) / charWidth;
                int j = (cursorY - 3) / lineHeight;
                j += topLine;
                byte[] line = (byte[])lines.elementAt(j);
                // Move right within the line; past its end go to the start of the next line.
                if (i < line.length) {
                    cursorX += charWidth;
                    if (width < cursorX - scrollX + 5)
                        scrollX += charWidth;
                }
                else
                {
                    moveDown();
                    cursorX = 2;
                    scrollX = 0;
                }
                break;
            case -5:
                insertChar(10);
                break;
            case -7:
                // Leaving drops the text and glyphs and makes returnScreen the active handler;
                // unsaved changes are lost.
                lines.removeAllElements();
                glyphs = null;
                MessageCanvas.handler = returnScreen;
                break;
            case -8:
                i = (cursorX - 2) / charWidth;
                j = (cursorY - 3) / lineHeight;
                j += topLine;
                line = (byte[])lines.elementAt(j);
                byte[] previous;
                // Deletes the byte before the cursor: "abc" at column 2 becomes "ac".
                if (i > 0) {
                    previous = new byte[line.length - 1];
                    System.arraycopy(line, 0, previous, 0, i - 1);
                    System.arraycopy(line, i, previous, i - 1, line.length - i);
                    lines.setElementAt(previous, j);
                    cursorX -= charWidth;
                } else if (j > 0)
                {
                    // join the line with the one above
                    lines.removeElementAt(j);
                    previous = (byte[])lines.elementAt(j - 1);
                    byte[] merged = new byte[line.length + previous.length];
                    System.arraycopy(previous, 0, merged, 0, previous.length);
                    System.arraycopy(line, 0, merged, previous.length, line.length);
                    lines.setElementAt(merged, j - 1);
                    // The cursor goes to the join point, then moveUp moves to the merged line.
                    cursorX = (2 + previous.length * charWidth);
                    moveUp();
                }
                break;
            case -10:
                saveToFile();
                break;
            case 35:
                // # cycles the five modes, going from 4 back to 0.
                inputMode = (++inputMode % 5);
                break;
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
                switch (inputMode)
                {
                    case 0:
                        // Only the first character of each key string is used: key 2 gives 'a'
                        // here, key 0 a space and key 1 '.'.
                        insertChar(keyChars[key - 48].charAt(0));
                        break;
                    case 1:
                        // The uppercase half starts at index 10; mode 1 falls back to lowercase
                        // after one letter.
                        insertChar(keyChars[key - 48 + 10].charAt(0));
                        inputMode = 0;
                        break;
                    case 2:
                        insertChar(keyChars[key - 48 + 10].charAt(0));
                        break;
                    case 3:
                        // The key code is itself the digit's character code, 48 to 57.
                        insertChar(key);
                        break;
                    case 4:
                        // edit the current line in the system text box
                        try
                        {
                            i = (cursorY - 3) / lineHeight;
                            j = topLine + i;
                            line = (byte[])lines.elementAt(j);
                            String str = new String(line, "utf-8");
                            // Leaves room for 1024 more characters than the line already has.
                            textBox.setMaxSize(1024 + str.length());
                            textBox.setString(str);
                        }
                        catch (Throwable ignored)
                        {
                        }
                        d.chen.AppController.display.setCurrent(textBox);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        d.chen.AppController.show.repaint();
    }

    public final void pointerPressed(int x, int y)
    {
    }

    public final void loadText(byte[] data, int ofst, int len)
    {
        // Null data becomes one line holding a single zero byte.
        if ((data == null) || (0 > data.length) || (0 > data.length)) {
            data = new byte[1];
            len = 1;
        }

        if (len <= 0) {
            len = data.length;
        }
        // Reading stops at SettingsForm.readMemory bytes.
        if (len > SettingsForm.readMemory)
            len = SettingsForm.readMemory;
        // split on CR, LF or CRLF
        int i = len;
        int j = 0;
        // Lines are appended to those already present: "ab\r\ncd" adds "ab" and "cd", with the
        // CRLF taken as one break.
        for (int k = j; k < i; k++) {
            byte[] line;
            if (data[k] == 13) {
                line = new byte[k - j];
                lines.addElement(line);
                System.arraycopy(data, j, line, 0, k - j);
                if (k + 1 < i && data[(k + 1)] == 10) {
                    k++;
                }
                j = k + 1;
            } else if (data[k] == 10) {
                line = new byte[k - j];
                lines.addElement(line);
                System.arraycopy(data, j, line, 0, k - j);
                j = k + 1;
            }
        }
        // The text after the last break becomes a final line; a trailing break adds no empty line
        // unless the list is still empty.
        if (j < i || lines.isEmpty()) {
            byte[] line = new byte[i - j];
            System.arraycopy(data, j, line, 0, i - j);
            lines.addElement(line);
        }
        d.chen.AppController.show.repaint();
    }

    private void moveUp()
    {
        // Below the first visible row the cursor moves up; at the top of the view the text
        // scrolls; at the very first line it wraps to the last.
        if (cursorY > lineHeight) {
            cursorY -= lineHeight;
        } else if (topLine > 0) {
            topLine -= 1;
        } else {
            // wrap around to the last line
            topLine = Math.max(0, lines.size() - visibleLines);
            cursorY = (3 + (lines.size() - topLine - 1) * lineHeight);
            cursorX = 2;
        }
    }

    private void moveDown()
    {
        // The cursor moves down while three line heights remain below it and a line exists there;
        // otherwise the view scrolls if lines lie beyond it, else it wraps to the top.
        if ((height > cursorY + lineHeight * 3) && (lines.size() > topLine + (cursorY - 3) / lineHeight + 1))
            cursorY += lineHeight;
        else if (topLine < lines.size() - visibleLines)
            topLine += 1;
        else {
            // wrap around to the first line
            topLine = 0;
            cursorX = 2;
            cursorY = 3;
            scrollX = 0;
        }
    }

    /**
     * Writes every line followed by CRLF to fileName + ".txt". A failure stops the writing and is
     * shown as a notice.
     */
    private void saveToFile()
    {
        OutputStream out = null;
        int i = lines.size();
        FileConnection fc = FileStore.openWriteConnection(fileName + ".txt");

        // Any existing file is deleted and then recreated; failures of either step are ignored
        // here, and a real problem shows up when the stream is opened.
        try {
            fc.setWritable(true);
            fc.delete();
        } catch (Throwable ignored) {
        }
        try {
            fc.create();
        } catch (Throwable ignored) {
        }
        try {
            out = new OutputWrapper(fc.openOutputStream());

            for (int j = 0; j < i; j++) {
                try {
                    out.write((byte[])lines.elementAt(j));
                    // Breaks are written as CRLF in the platform default encoding.
                    out.write("\r\n".getBytes());
                } catch (Throwable error) {
                    d.chen.AppController.show.showNotice(error.toString());
                    break;
                }
            }
        } catch (Throwable error) {
            d.chen.AppController.show.showNotice(error.toString());
        }
        // There is nothing to flush or close when the stream never opened.
        if (out == null) {
            return;
        }
        try {
            out.flush();
            out.close();
        } catch (IOException x) {
            d.chen.AppController.show.showNotice(x.toString());
        }
    }

    /**
     * Writes count spaces from the start of buffer and returns it.
     */
    private static byte[] fillSpaces(byte[] buffer, int start, int count)
    {
        for (int i = 0; i < count; i++) {
            buffer[i] = 32;
        }
        return buffer;
    }

    public static void cinitclone()
    {
        // Twenty key strings: entries 0 to 9 serve digit keys 0 to 9 in lowercase, and entries 10
        // to 19 the same keys in uppercase.
        keyChars = new String[] { " 0+", ".,;{}'?!\"-()@/:", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9", " 0+", ".,;{}'?!\"-()@/:", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9" };
    }
    public static void clears() { keyChars = null; }
}
