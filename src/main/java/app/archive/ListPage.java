/*
 * Draws and drives a scrolling, numbered list of items from a BrowserTask, with a title bar
 * showing the caption and time, soft-key labels along the bottom and an optional OptionMenu
 * overlay. Position is kept as cursor, the 1-based item, and top, the screen row it sits on;
 * cursor - top is the first item drawn, and the movement methods change the two together. Keys,
 * and taps turned into the same key codes, move, page, pick rows by number or pass actions to the
 * ActionHandler. A selection mode keeps a mark array that fire toggles and clear uses for
 * deletion.
 */
package app.archive;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import d.chen.AppController;

public class ListPage extends BaseCanvas {

    public String rootPath;
    public String hint;
    /**
     * Indexed by item kind minus one; entry 13 is drawn over marked rows and entry 14 is centred
     * behind the list, so it must be set before paint.
     */
    public static Image[] icons;

    boolean menuOpen;
    public OptionMenu menu;

    private BrowserTask list;
    /**
     * Marks indexed like list.items; rows added later can lie past its end, so readers bound the
     * index.
     */
    boolean[] selected;

    public ActionHandler handler;
    String caption;
    /**
     * Screen row, from 1, on which the cursor item is drawn; cursor - top is the index of the
     * first item shown, and the current item is items[cursor - 1].
     */
    public int top;
    private int itemHeight;
    private int lineHeight;
    private int rowsPerPage;
    public int cursor;
    public int textX;

    public static int bgColor;
    public static int titleColor;
    public static int highlightColor;
    public static int barColor;

    /**
     * Set by initSelection and cleared by endSelection; while set, fire toggles marks and clear
     * deletes the marked rows.
     */
    boolean selecting = false;

    public static boolean rightHand ;

    public boolean readFailed = false;
    public ArchiveBrowser owner;

    public boolean focused;

    public boolean locked;

    static {
        // Registers number 2 so Static can reach cinitclone and clears here, then applies the
        // defaults once.
        Static.regClass(2);
        cinitclone();
    }

    public final BrowserTask getList()
    {
        // Stores the position in the task so a later setList can restore it.
        list.cursor = cursor;
        list.top = top;
        return list;
    }

    public final int getItemType (int index)
    {
        return list.kinds[index];
    }

    public final void setList(BrowserTask nl)
    {
        // The old task keeps its position before reset is called on it; the new one supplies
        // caption, cursor and top.
        list.cursor = cursor;
        list.top = top;

        list.reset();
        list = nl;
        caption = nl.caption;
        cursor = nl.cursor;
        top = nl.top;
    }

    public ListPage(BrowserTask items, ActionHandler handler) {

        if (font == null)
            font = Font.getFont (Font.FACE_SYSTEM);

        top = 1;
        cursor = 1;
        itemHeight = font.getHeight() + 2;
        lineHeight = font.getHeight() + 1;
        // Two rows are held back for the title and bottom bars: height 320 with a 12-pixel font
        // gives 320 / 14 - 2 = 20 rows.
        rowsPerPage = (height / itemHeight) - 2;


        menuOpen = false;

        this.handler = handler;
        this.list = items;

        caption = items.caption;

        MessageCanvas.handler = this;
        AppController.show.repaint();
    }

    public final void setMenu(OptionMenu menuPage)
    {
        menu = menuPage;
    }

    /**
     * A new mark array is made only outside a selection and when the size differs. With clear set,
     * every item from 1 to count-1 that has a mark is marked. Index 0 is never touched.
     */
    final void initSelection(boolean clear)
    {
        if (!selecting && (selected == null || selected.length != list.items.length))
            selected = new boolean[list.items.length];

        if (clear)
            for (int i = Math.min(list.count, selected.length) - 1; i > 0; i--)
                selected[i] = true;

        selecting = true;
    }

    public final void swapRange(int start, int end)
    {
        // Ranges of fewer than two items are left alone; end is exclusive here and passed to sort
        // as end - 1.
        if (end - start < 2)
            return;

        BrowserTask.sort(list.items, list.kinds, start, end - 1);
    }


    public final void setCaption(String cap)
    {
        if (cap != null)
            caption = cap;
    }

    public final String getCaption()
    {
        return caption;
    }

    public final int getCursorIndex()
    {
        return cursor - 1;
    }

    public final void clearItems(boolean release)
    {
        // With release the task is reset; otherwise only count drops to 0 and the arrays stay for
        // reuse.
        if (release) {
            list.reset();
            return;
        }
        list.count = 0;
    }


    public void updateMetrics() {
        itemHeight = font.getHeight() + 2;
        lineHeight = font.getHeight() + 1;
        rowsPerPage = (height / itemHeight) - 2;
    }

    public final void addItem(String s, int kind)
    {
        list.add(s, kind);
    }


    final void removeItemAt(int index)
    {
        // The cursor steps up one so it stays in range after the list shrinks.
        list.remove(index);
        moveUp();
    }

    public final void insertItem(String s)
    {
        int index;
        int src = 1;

        // skip the leading entries of kind 6
        do {

            index = src;
            if (index >= list.count || list.kinds[index] != 6)
                break;

            src = index + 1;
        } while (true);

        // Appends with kind 5 when the kind-6 block reaches the last item, except with two items
        // where item 1 is not kind 6, which takes the path below.
        if (index >= list.count - 1 && (index != 1 || list.count <= 1)) {

            list.add(s, 5);
            return;
        }

        // The first non-kind-6 item moves to the end with its kind lowered by one, and s takes its
        // slot as kind 6.
        list.add(list.items[index], list.kinds[index] - 1);
        list.items[index] = s;
        list.kinds[index] = 6;
        // While marking, the moved row takes its mark along and the new row is unmarked.
        if (selecting) {
            boolean[] marks = new boolean[list.items.length];
            System.arraycopy(selected, 0, marks, 0, selected.length);
            marks[list.count - 1] = marks[index];
            marks[index] = false;
            selected = marks;
        }
    }


    public void paint()
    {
        if (list != null) {

            graphics.setColor(bgColor);
            graphics.fillRect(0, 0, width, height);

            graphics.setFont(font);

            if (icons[14] != null)
                graphics.drawImage(icons[14], width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);

            // Width of the drawn "row." prefix plus the current item's text, since top is the
            // number shown for that row.
            int w = font.stringWidth ( (top) + "." + list.items[cursor - 1]);

            graphics.setColor(highlightColor);
            // y is lineHeight + (top - 1) * itemHeight + 2, the slot of the cursor row.
            graphics.fillRoundRect(textX, 2 + top * itemHeight - itemHeight + lineHeight, w, lineHeight, 7, lineHeight);

            graphics.setColor (barColor);
            graphics.fillRect (0, 0, width, lineHeight);

            graphics.setColor(titleColor);
            int st = font.stringWidth (caption);
            String t = AppController.showTime();

            // The time goes to the right edge when it fits beside the caption, else directly after
            // the caption.
            if (st + 2 + font.stringWidth(t) < width)
                graphics.drawString(t, width - 2, 2, Graphics.TOP | Graphics.RIGHT);
            else
                graphics.drawString(t, st + 3, 2, Graphics.TOP|Graphics.LEFT);

            // Any Throwable while drawing rows is discarded, so the bottom labels and menu are
            // still drawn.
            try {

                drawItems();
            }
            catch (Throwable ex) {
            }

            graphics.drawString(list.count + " " + cursor + " Quay la\u0323i", width, height, Graphics.BOTTOM | Graphics.RIGHT);

            if (rightHand && MessageCanvas.hasPointer)
                graphics.drawString("Xu\u00f4\u0301ng-pha\u0309i-tra\u0301i", width / 2, height, Graphics.BOTTOM | Graphics.HCENTER);

            if (menu != null) {
                graphics.drawString(" Menu", 0, height, Graphics.BOTTOM | Graphics.LEFT);
                if (menuOpen)
                    menu.paint(graphics);
            }
        }
    }

    private void moveUp()
    {
        // Stepping both keeps the first shown item fixed while the highlight moves up; once top
        // would reach 0 it stays 1, so the view scrolls by one.
        top--;
        cursor--;

        if (top <= 0)
            top = 1;

        // Above item 1 wraps to the last item, drawn alone at the top unless the list fits on one
        // page.
        if (cursor <= 0)
            cursor = list.count;

        if (list.count <= rowsPerPage)
            top = cursor;
    }

    void pageUp()
    {
        // Jumps to the first item of the previous page: with 20 rows, cursor 25 on top 1 becomes
        // 5.
        cursor += 1 - rowsPerPage - top;
        top = 1;

        // Past the start it wraps to the last page's first item; 45 items at 20 rows give 45 - 5 +
        // 1 = 41.
        if (cursor <= 0)
            cursor = list.count - list.count % rowsPerPage + 1;

        // When count is a multiple of the page size the wrap lands one past the end; 40 items give
        // 41, pulled back to 21.
        if (cursor > list.count)
            cursor -= rowsPerPage;
    }

    void pageDown()
    {
        // Moves to the item just after the page, as cursor 7 on top 3 with 20 rows going to 25;
        // past the end it restarts at item 1.
        cursor += rowsPerPage - top + 1;
        top = 1;

        if (cursor > list.count)
            cursor = 1;
    }



    public void keyRepeated(int key) {

        keyPressed(key);
    }

    public void keyPressed(int key) {

        switch (key)
        {
            case -10:
                AppController.display.setCurrent (null);
                return;

            case -8: // clear: delete the marked items or the current one
                if (selecting) {
                    // Indices come back highest first, so each removal leaves the lower indices
                    // still waiting in place.
                    int[] indices = getSelectedIndices();
                    if (indices == null)
                        return;
                    for (int i = 0; i < indices.length; ++i) {
                        selected[indices[i]] = false;
                        // The mark is cleared before asking the handler, so an item it refuses to
                        // delete ends unmarked.
                        if (handler.dodelete (indices[i]))
                            removeItemAt (indices[i]);
                    }
                }
                else{
                    if (handler.dodelete (cursor - 1))
                        removeItemAt (cursor - 1);
                }

                AppController.show.repaint();
                return;

            case -7: // right soft key
                if (menuOpen && menu != null) {
                    menuOpen = false;
                    menu.menuId = 2;
                    menu.refreshLabels();
                }
                else
                    handler.back();

                AppController.show.repaint();
                return;

            case -6: // left soft key
                if (menu != null)
                    menuOpen = !menuOpen;
                else
                    return;
                break;

            case -5: // fire
                if (menuOpen && menu != null)
                {
                    menu.handleSelection();
                    menuOpen = !menuOpen;
                    break;
                }
                if (selecting) {
                    // Items added after the mark array was made have no slot and cannot be marked.
                    if (cursor - 1 < selected.length)
                        selected[cursor - 1] = !selected[cursor - 1];
                    break;
                }
                select();
                return;

            case -4: // right
                if (!menuOpen || menu == null)
                    pageDown();

                AppController.show.repaint();
                return;

            case -3: // left
                if (!menuOpen || menu == null)
                    pageUp();

                AppController.show.repaint();
                return;

            case -2: // down
                if (menuOpen && menu != null)
                    menu.moveDown();
                else {
                    top++;
                    if (top > rowsPerPage && cursor < list.count)
                        top = rowsPerPage;

                    cursor += 1;

                    if (cursor > list.count) {

                        top = 1;
                        cursor = 1;
                    }
                }

                AppController.show.repaint();
                return;

            case -1: // up
                if (menuOpen && menu != null)
                    menu.moveUp();
                else
                    moveUp();

                AppController.show.repaint();
                return;

            case Canvas.KEY_POUND:
                AppController.browser = (AppController.browser == AppController.browser1) ? AppController.browser2 : AppController.browser1;
                MessageCanvas.handler = AppController.browser;
                break;

            case Canvas.KEY_NUM1:
            case Canvas.KEY_NUM2:
            case Canvas.KEY_NUM3:
            case Canvas.KEY_NUM4:
            case Canvas.KEY_NUM5:
            case Canvas.KEY_NUM6:
            case Canvas.KEY_NUM7:
            case Canvas.KEY_NUM8:
            case Canvas.KEY_NUM9:
            case 58:
            case 59:
            case 60:
            case 61:
            case 62:
            case 63:
            case 64:
            case 65:
            case 66:
            case 67:
            case 68:
                // Digit keys give 1 to 9 and codes 58 to 68 give 10 to 20, so taps on lower rows
                // reach them too; each is a screen row, not a list position.
                key -= '0';
                if (!menuOpen) {

                    // The row must hold an item: cursor 7 on top 3 with key 2 becomes cursor 6 on
                    // row 2, then select runs.
                    if (key + cursor - top <= list.count) {

                        cursor = cursor - top + key;
                        top = key;

                        select();
                        break;
                    }
                }
                else if (menu != null)
                    if (key <= menu.itemCount) {
                        menu.selected = key - 1;
                        menu.handleSelection();
                        menuOpen = !menuOpen;
                    }
                break;

            case Canvas.KEY_NUM0:
                handler.fresh();
                return;


            case Canvas.KEY_STAR:
                rightHand = !rightHand;
                return;

            default:
                return;
        }

        AppController.show.repaint();
    }


    public final int[] getSelectedIndices()
    {
        if (!selecting)
            return null;

        int c = 0;

        // Rows added during the selection lie past the marks and are unmarked.
        for (int i = Math.min(list.count, selected.length) - 1; i > 0; i--)
            if (selected[i])
                c++;

        if (c == 0)
            return null;

        // A first pass counts marks so the array is sized exactly; indices run high to low and
        // never include 0.
        int[] idx = new int[c];
        c = 0;

        for (int i = Math.min(list.count, selected.length) - 1; i > 0; i--)
            if (selected[i])
                idx[c++] = i;

        return idx;
    }

    public final String getItem(int index)
    {
        return list.items[index];
    }

    public void select()
    {
        handler.select();
    }

    final void endSelection()
    {
        selecting = false;
        selected = null;
        AppController.show.repaint();
    }

    private void drawItems()
    {
        // The last page shows fewer rows: 45 items, cursor 41 on top 1 and 20 rows give first 40
        // and 5 rows.
        int first = cursor - top;
        int rows = Math.min(rowsPerPage, list.count - first);

        // With itemHeight one more than lineHeight this puts the caption at y 1 inside the title
        // bar.
        graphics.drawString(caption, 2, 2 + lineHeight - itemHeight, Graphics.TOP | Graphics.LEFT);

        for (int row = 0; row < rows; row++) {

            // Kind 0 has no icon; other kinds use icons[kind - 1].
            if (list.kinds[first + row] > 0)
                graphics.drawImage(icons[list.kinds[first + row] - 1], 1, lineHeight + itemHeight * row, Graphics.TOP | Graphics.LEFT);

            String number = (row + 1) + ".";
            graphics.drawString(number, textX, lineHeight + itemHeight * row, Graphics.TOP | Graphics.LEFT);

            if (selecting && first + row != 0 && first + row < selected.length && selected[first + row])
                graphics.drawImage(icons[13], 1, lineHeight + itemHeight * row, Graphics.TOP | Graphics.LEFT);

            graphics.drawString(list.items[first + row], textX + font.stringWidth(number), lineHeight + itemHeight * row, Graphics.TOP | Graphics.LEFT);
        }
    }


    public void pointerPressed(int x, int y)
    {
        if (menuOpen && menu != null) {

            // Taps inside the open menu's area go to the menu by y; other taps fall through even
            // while it is open.
            if (x < menu.labelWidth && y > height - menu.itemCount * font.getHeight()) {

                menu.selectAt(y);
                menuOpen = !menuOpen;
                AppController.show.repaint();

                return;
            }
        }

        // Same row count that drawItems shows, so taps below the last item are ignored.
        int shownRows = Math.min(rowsPerPage, list.count - cursor + top);

        if (y > height - itemHeight) {

            if (x < font.stringWidth(" Menu")) {

                keyPressed (-6);
                return;
            }

            if (x > width - font.stringWidth(" Menu")) {

                keyPressed (-7);
                return;
            }

            // the hint in the bottom bar is split into five touch zones
            int w = font.stringWidth("Xu\u00f4\u0301ng-pha\u0309i-tra\u0301i");
            // Each zone is one character wide, measured with a fixed wide character, starting at
            // the left edge of the centred hint.
            int fw = font.charWidth('\u5de6');
            int first = (width - w) / 2;

            if (x > first && x < first + fw)
                keyPressed (-3);
            else if (x > (first += fw) && x < first + fw)
                keyPressed (-1);
            else if (x > (first += fw) && x < first + fw)
                keyPressed (-5);
            else if (x > (first += fw) && x < first + fw)
                keyPressed (-2);
            else if (x > (first += fw) && x < first + fw)
                keyPressed (-4);
        }
        else if (y > lineHeight && y < shownRows * itemHeight + lineHeight) {

            // Row index becomes a digit code: lineHeight 13, itemHeight 14 and y 50 give row 2 and
            // key '3'.
            int index = (y - lineHeight) / itemHeight;

            char key = (char) ('1' + index);


            keyPressed((int) key);
        }
    }

    public static void cinitclone()
    {
        rightHand = true;
    }

    public static void clears()
    {
        // Resets every static field of this class, so icons must be set again before the next
        // paint.
        icons = null;

        bgColor =  0;
        titleColor =  0;
        highlightColor =  0;
        barColor = 0;

        rightHand = false;
    }
}
