/*
 * Holds the operand of a postfix operator applied to a target expression.
 */
package app.archive;

/**
 * A postfix expression such as i++.
 */
public final class FolderValue extends ValueType {
    private FileNode target;

    FolderValue(String type, FileNode target, String op, int precedence) {
        // The operator becomes the ValueType name, which toString appends after the target.
        super(type, op);
        this.precedence = precedence;
        this.target = target;
    }

    public String toString() {
        // The target is parenthesized only when it binds looser than this node.
        return wrap(target, precedence) + name;
    }
}
