/*
 * Passes 17 to Static.regClass when the class loads; both methods are empty.
 */
package app.archive;

final class EntryFormatter {

    static { Static.regClass(17); cinitclone(); }

    public static void cinitclone() {
    }

    public static void clears() {
    }
}
