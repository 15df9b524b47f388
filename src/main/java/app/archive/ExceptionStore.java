package app.archive;

/**
 * The astore that begins a handler: it names the caught exception.
 */
public final class ExceptionStore extends TreeNode {
    int slot;
    ValueType variable;

    ExceptionStore(int start, int length, int slot) {
        super(start, length);
        this.slot = slot;
    }

    void dumpBody(CodeWriter out) {
        out.writeLine("catch " + variable);
    }
}
