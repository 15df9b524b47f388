/*
 * Passes 0 to Static.regClass when loaded; both reset methods are empty.
 */
package archive.chen;

import app.archive.Static;

public final class AppCore {

    static { Static.regClass(0); cinitclone(); }

    public static void cinitclone() {
    }

    public static void clears() {
    }
}
