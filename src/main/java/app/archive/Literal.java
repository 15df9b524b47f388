package app.archive;

/**
 * A constant pushed by the instruction itself (iconst, bipush, sipush, aconst_null...).
 */
public final class Literal extends TreeNode {
    String type;
    String text;

    Literal(int start, int length, String type, String text) {
        super(start, length);
        this.type = type;
        this.text = text;
    }

    public int countOutputs() {
        return 1;
    }

    public ValueList simplify(ValueList stack) {
        return stack.push(new LiteralNode(type, text));
    }

    void dumpBody(CodeWriter out) {
        out.writeLine("push " + text);
    }
}
