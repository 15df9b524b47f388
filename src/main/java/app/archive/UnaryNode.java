package app.archive;

/**
 * A prefix expression: ++i, -x, !b, a cast "(int) " or a keyword such as "return ".
 */
public final class UnaryNode extends FileNode {
    FileNode operand;
    String operator;

    UnaryNode(String type, FileNode operand, String operator, int precedence) {
        super(type, precedence);
        this.operand = operand;
        this.operator = operator;
    }

    public String toString() {
        String text = wrap(operand, precedence);
        return operator + (operator.endsWith("-") && text.startsWith("-") ? " " : "") + text;
    }
}
