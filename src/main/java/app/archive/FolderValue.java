package app.archive;

/**
 * A postfix expression such as i++.
 */
public final class FolderValue extends ValueType {
    private FileNode target;

    FolderValue(String base, FileNode target, String op, int precedence) {
        super(base, op);
        this.precedence = precedence;
        this.target = target;
    }

    public String toString() {
        return wrap(target, precedence) + name;
    }
}
