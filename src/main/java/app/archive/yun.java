/*
 * Passes 36 to Static.regClass when loaded; both reset methods are empty.
 */
package app.archive;

final class yun {

    static { Static.regClass(36); cinitclone(); }

    public static void cinitclone() {
    }

    public static void clears() {
    }
}
