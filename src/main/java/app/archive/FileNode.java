package app.archive;

/**
 * An expression tree node: a JVM type descriptor and a precedence (higher binds tighter; 30 for
 * names, literals and calls).
 */
public abstract class FileNode {
    String type;
    int precedence;

    FileNode(String type, int precedence) {
        this.type = type;
        this.precedence = precedence;
    }

    /** The text of node, in parentheses when it binds looser than min. */
    static String wrap(FileNode node, int min) {
        return node.precedence < min ? "(" + node + ")" : node.toString();
    }

    static FileNode negate(FileNode node) {
        if (node instanceof BinaryNode) {
            BinaryNode b = (BinaryNode) node;
            int i = OpcodeNode.COMPARE_TEXT.indexOf(" " + b.operator + " ");
            if (i >= 0) {
                return new BinaryNode(b.type, b.left, b.right, OpcodeNode.COMPARE[(i / 4) ^ 1], b.precedence);
            }
        }
        if (node instanceof BinaryNode && node.precedence <= 14) {
            BinaryNode b = (BinaryNode) node;
            boolean and = b.operator.equals("&&");
            return new BinaryNode("Z", negate(b.left), negate(b.right), and ? "||" : "&&", and ? 13 : 14);
        }
        if (node instanceof UnaryNode && ((UnaryNode) node).operator.equals("!")) {
            return ((UnaryNode) node).operand;
        }
        return new UnaryNode("Z", node, "!", 24);
    }
}
