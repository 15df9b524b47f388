/*
 * Passes 22 to Static.regClass when the class loads; both methods are empty.
 */
package app.archive;

final class FileKeeper {

    static { Static.regClass(22); cinitclone(); }

    public static void cinitclone() {
    }

    public static void clears() {
    }
}
