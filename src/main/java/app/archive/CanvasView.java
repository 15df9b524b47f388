/*
 * Registers as class 15 with Static when loaded; its hooks are empty.
 */
package app.archive;

final class CanvasView {

    static { Static.regClass(15); cinitclone(); }

    public static void cinitclone() {
    }

    public static void clears() {
    }
}
