/*
 * Passes 34 to Static.regClass when loaded; both reset methods are empty.
 */
package app.archive;

final class TextBuffer {

    static { Static.regClass(34); cinitclone(); }

    public static void cinitclone() {
    }

    public static void clears() {
    }
}
