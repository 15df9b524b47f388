/*
 * An expression node joining two operands with an operator; toString writes them with single
 * spaces between, passing each operand to wrap with the precedence level allowed on that side.
 */
package app.archive;

public final class BinaryNode extends FileNode {
    FileNode left;
    FileNode right;
    String operator;

    BinaryNode(String type, FileNode left, FileNode right, String operator, int precedence) {
        super(type, precedence);
        this.left = left;
        this.right = right;
        this.operator = operator;
    }

    /** Assignments group to the right, the other operators to the left. */
    public String toString() {
        // Precedence 11 is the level treated as assignment.
        boolean assign = precedence == 11;
        return wrap(left, assign ? precedence + 1 : precedence) + " " + operator + " "
                + wrap(right, assign ? precedence : precedence + 1);
    }
}
