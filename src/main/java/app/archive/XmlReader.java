/*
 * Passes 35 to Static.regClass when loaded; both reset methods are empty.
 */
package app.archive;

final class XmlReader {

    static { Static.regClass(35); cinitclone(); }

    public static void cinitclone() {
    }

    public static void clears() {
    }
}
