package app.archive;

/**
 * The rows of one list: names, their kinds (kind k draws ListPage.icons[k - 1]), and the saved
 * 1-based cursor and top of the view.
 */
public final class BrowserTask {

    public String[] items;
    public int[] kinds;
    public int count;
    public int cursor = 1, top = 1;
    public String caption;

    static { Static.regClass(30); cinitclone(); }

    public BrowserTask(String caption) {
        this.caption = caption;
        items = new String[16];
        kinds = new int[16];
    }

    public BrowserTask(String caption, String[] items, int[] kinds) {
        this.caption = caption;
        this.items = items;
        this.kinds = kinds;
        count = items.length;
    }

    /** Stores the row with kind + 1, so an added folder (5) joins the kind 6 block of ListPage.insertItem. */
    public void add(String s, int kind) {
        if (count == items.length) {
            String[] newItems = new String[count * 2 + 8];
            int[] newKinds = new int[newItems.length];
            System.arraycopy(items, 0, newItems, 0, count);
            System.arraycopy(kinds, 0, newKinds, 0, count);
            items = newItems;
            kinds = newKinds;
        }
        items[count] = s;
        kinds[count++] = kind + 1;
    }

    public void remove(int index) {
        System.arraycopy(items, index + 1, items, index, count - index - 1);
        System.arraycopy(kinds, index + 1, kinds, index, count - index - 1);
        items[--count] = null;
    }

    /**
     * Gives back the room past the last row; the rows stay, so a list put aside and set again
     * shows them.
     */
    public void reset() {
        String[] newItems = new String[count];
        int[] newKinds = new int[count];
        System.arraycopy(items, 0, newItems, 0, count);
        System.arraycopy(kinds, 0, newKinds, 0, count);
        items = newItems;
        kinds = newKinds;
    }

    /**
     * Sorts items[lo..hi] by name, ignoring case, and moves the kinds with them.
     */
    public static void sort(String[] items, int[] kinds, int lo, int hi) {
        for (int i = lo + 1; i <= hi; i++) {
            String s = items[i];
            String key = s.toLowerCase();
            int k = kinds[i];
            int j = i - 1;
            while (j >= lo && items[j].toLowerCase().compareTo(key) > 0) {
                items[j + 1] = items[j];
                kinds[j + 1] = kinds[j];
                j--;
            }
            items[j + 1] = s;
            kinds[j + 1] = k;
        }
    }

    public static void cinitclone() {
    }

    public static void clears() {
    }
}
