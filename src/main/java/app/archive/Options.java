package app.archive;

public final class Options {
    /** Prints debug headers and comment fragments. */
    public static boolean forced;
}
