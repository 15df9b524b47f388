/*
 * Passes 32 to Static.regClass when the class loads; both methods are empty.
 */
package app.archive;

final class JarViewer {

    static { Static.regClass(32); cinitclone(); }

    public static void cinitclone() {
    }

    public static void clears() {
    }
}
