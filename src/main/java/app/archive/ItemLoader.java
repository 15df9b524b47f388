/*
 * Passes 8 to Static.regClass when the class loads; both methods are empty.
 */
package app.archive;

final class ItemLoader {

    static { Static.regClass(8); cinitclone(); }

    public static void cinitclone() {
    }

    public static void clears() {
    }
}
