/*
 * Passes 21 to Static.regClass when the class loads; both methods are empty.
 */
package app.archive;

final class FileCopier {

    static { Static.regClass(21); cinitclone(); }

    public static void cinitclone() {
    }

    public static void clears() {
    }
}
