/*
 * Passes 27 to Static.regClass when the class loads; both methods are empty.
 */
package app.archive;

final class HistoryRecord {

    static { Static.regClass(27); cinitclone(); }

    public static void cinitclone() {
    }

    public static void clears() {
    }
}
