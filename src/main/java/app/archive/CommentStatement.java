/*
 * Keeps an optional statement context so it can appear only as a block comment. It takes no
 * inputs, gives no outputs and leaves the value stack unchanged, while print and countStatements
 * do anything only when Options.forced is set.
 */
package app.archive;

public final class CommentStatement extends Container {
    private Context expression;

    CommentStatement(Context buffer) {
        expression = buffer;
        if (buffer != null) {
            // Depth and index are copied from the wrapped context and its jump target is taken
            // through initFrom, so the comment sits where the statement did.
            this.copyFrom(buffer);
            this.initFrom(buffer);
        }
    }

    @Override
    public final int countInputs() {
        return 0;
    }

    @Override
    public final int countOutputs() {
        return 0;
    }

    @Override
    public final int maxDepth() {
        if (expression != null) {
            return expression.maxDepth();
        } else {
            return getStart();
        }
    }

    @Override
    public final void setScope(ScopeFrame scope) {
        if (expression != null) {
            expression.setScope(scope);
        }
    }

    @Override
    public final ValueList simplify(ValueList stack) {
        return stack;
    }

    @Override
    public final int countStatements() {
        if (expression != null && Options.forced) {
            // Two is reported so that printBlock keeps braces around the comment.
            return 2;
        }
        return 0;
    }

    public final void print(CodeWriter writer, int depth) {
        if (expression != null && Options.forced) {
            writer.writeLine("/*");
            expression.printBlock(writer, depth, true);
            writer.writeLine("*/");
        }
    }
}
