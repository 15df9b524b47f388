/*
 * A synchronized block whose position and depth come from the monitor expression and whose jump
 * target comes from the body. Extent, scope, resolve and statement count all pass to the body, and
 * print always writes the braces itself.
 */
package app.archive;

public final class SynchronizedStatement extends Container {
    Element monitor;
    Container body;

    SynchronizedStatement(Element monitor, Container body) {
        this.monitor = monitor;
        this.body = body;
        this.copyFrom(monitor);
        this.initFrom(body);
    }

    @Override
    public final int getStart() {
        // The statement starts where the monitor expression starts, before the body.
        return monitor.getStart();
    }

    @Override
    public final int maxDepth() {
        return body.maxDepth();
    }

    @Override
    public final void setScope(ScopeFrame scope) {
        body.setScope(scope);
    }

    @Override
    public final void resolve() {
        monitor.resolve();
        body.resolve();
    }

    @Override
    public final int countStatements() {
        return body.countStatements();
    }

    public final void print(CodeWriter writer, int depth) {
        writer.writeLine(Statement.indent(depth) + "synchronized (" + monitor + ")");
        // The braces are part of the statement, even around one statement.
        writer.writeLine(Statement.indent(depth) + "{");
        body.printBlock(writer, depth + 1, true);
        writer.writeLine(Statement.indent(depth) + "}");
    }
}
