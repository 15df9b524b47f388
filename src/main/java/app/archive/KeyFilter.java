/*
 * Passes 33 to Static.regClass when the class loads; both methods are empty.
 */
package app.archive;

final class KeyFilter {

    static { Static.regClass(33); cinitclone(); }

    public static void cinitclone() {
    }

    public static void clears() {
    }
}
