/*
 * Passes 23 to Static.regClass when the class loads; both methods are empty.
 */
package app.archive;

final class FolderOps {

    static { Static.regClass(23); cinitclone(); }

    public static void cinitclone() {
    }

    public static void clears() {
    }
}
