/*
 * A call expression whose text is its name followed by its argument texts in parentheses,
 * separated by commas.
 */
package app.archive;

/**
 * name(arguments).
 */
public class MethodCall extends FileNode {
    String name;
    FileNode[] args;

    MethodCall(String returnType, String name, FileNode[] args) {
        super(returnType, 30);
        this.name = name;
        this.args = args;
    }

    public String toString() {
        // For example, name f with args a and b gives "f(a, b)"; with no args it gives "f()".
        StringBuffer text = new StringBuffer(name).append('(');
        for (int i = 0; i < args.length; i++) {
            text.append(i > 0 ? ", " : "").append(args[i]);
        }
        return text.append(')').toString();
    }
}
