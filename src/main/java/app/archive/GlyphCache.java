/*
 * Passes 24 to Static.regClass when the class loads; both methods are empty.
 */
package app.archive;

final class GlyphCache {

    static { Static.regClass(24); cinitclone(); }

    public static void cinitclone() {
    }

    public static void clears() {
    }
}
