/*
 * Passes 29 to Static.regClass when the class loads; both methods are empty.
 */
package app.archive;

final class JobRunner {

    static { Static.regClass(29); cinitclone(); }

    public static void cinitclone() {
    }

    public static void clears() {
    }
}
