/*
 * Registers as class 9 with Static when loaded; its hooks are empty.
 */
package app.archive;

final class BlockReader {

    static { Static.regClass(9); cinitclone(); }

    public static void cinitclone() {
    }

    public static void clears() {
    }
}
