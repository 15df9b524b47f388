/*
 * Passes 31 to Static.regClass when the class loads; both methods are empty.
 */
package app.archive;

final class JarReader {

    static { Static.regClass(31); cinitclone(); }

    public static void cinitclone() {
    }

    public static void clears() {
    }
}
