/*
 * Passes 25 to Static.regClass when the class loads; both methods are empty.
 */
package app.archive;

final class GroupQueue {

    static { Static.regClass(25); cinitclone(); }

    public static void cinitclone() {
    }

    public static void clears() {
    }
}
