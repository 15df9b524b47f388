package app.archive;

/**
 * The pop that begins a handler which drops the caught exception.
 */
public final class ExceptionPop extends TreeNode {
    ExceptionPop(int start, int length) {
        super(start, length);
    }

    void dumpBody(CodeWriter out) {
        out.writeLine("catch");
    }
}
