/*
 * Passes 16 to Static.regClass when loaded; both reset methods are empty.
 */
package app.archive;

final class TextParser {

    static { Static.regClass(16); cinitclone(); }

    public static void cinitclone() {
    }

    public static void clears() {
    }
}
