/*
 * Passes 19 to Static.regClass when the class loads; both methods are empty.
 */
package app.archive;

final class ErrorReporter {

    static { Static.regClass(19); cinitclone(); }

    public static void cinitclone() {
    }

    public static void clears() {
    }
}
