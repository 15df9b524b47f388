/*
 * Represents one catch clause around an optional body. setScope opens a new ScopeFrame from
 * getStart to maxDepth for the body, resolve and countStatements pass to the body, and print
 * writes the header and a braced body.
 */
package app.archive;

public final class CatchBlock extends Container {
    private Container body;
    private String exceptionType;
    private MenuItem exceptionName;
    private ScopeFrame catchScope;

    CatchBlock(Container body) {
        this.body = body;
    }

    CatchBlock(Container body, String type, MenuItem variable) {
        this.body = body;
        exceptionType = type;
        exceptionName = variable;
    }

    @Override
    public final int maxDepth() {
        if (body != null) {
            return body.maxDepth();
        } else {
            // With no body, the extent falls back to this block's own index.
            return getIndex();
        }
    }

    @Override
    public final void setScope(ScopeFrame scope) {
        // The frame is kept so print can show it when no exception type was given.
        catchScope = new ScopeFrame(scope, getStart(), maxDepth());
        if (body != null) {
            body.setScope(catchScope);
        }
    }

    @Override
    public final void resolve() {
        if (body != null) {
            body.resolve();
        }
    }

    @Override
    public final int countStatements() {
        if (body == null) {
            // An empty catch still counts as one statement.
            return 1;
        }
        return body.countStatements();
    }

    public final void print(CodeWriter writer, int depth) {
        writer.write(Statement.indent(depth) + "catch (");
        if (exceptionType == null) {
            // With no declared type, the header shows the catch frame's string form instead.
            writer.write(String.valueOf(catchScope));
        } else {
            writer.write(exceptionType + " " + exceptionName);
        }
        writer.writeLine(")");
        writer.writeLine(Statement.indent(depth) + "{");
        if (body != null) {
            // Braces are written here, so printBlock is told to omit its own.
            body.printBlock(writer, depth + 1, true);
        }
        writer.writeLine(Statement.indent(depth) + "}");
    }
}
