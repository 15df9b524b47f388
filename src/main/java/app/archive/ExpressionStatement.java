/*
 * A single expression used as a statement. Resolving, node creation and depth all delegate to that
 * expression.
 */
package app.archive;

public class ExpressionStatement extends Container {
    Element expression;

    ExpressionStatement(Element expression) {
        this.expression = expression;
        copyFrom(expression);
    }

    public void resolve() {
        expression.resolve();
    }

    public FileNode toNode() {
        return expression.createNode();
    }

    public int maxDepth() {
        return expression.maxDepth();
    }

    public void print(CodeWriter writer, int depth) {
        // toNode runs createNode again on every print, and the line ends with a semicolon.
        writer.writeLine(Statement.indent(depth) + toNode() + ";");
    }
}
