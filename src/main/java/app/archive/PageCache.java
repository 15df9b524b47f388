/*
 * Registers itself with Static when the class loads; both reset hooks do nothing.
 */
package app.archive;

final class PageCache {

    static { Static.regClass(3); cinitclone(); }

    public static void cinitclone() {
    }

    public static void clears() {
    }
}
