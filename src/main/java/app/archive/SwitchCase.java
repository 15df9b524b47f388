/*
 * One case group of a switch: it prints its case labels, or default when labels is null, then its
 * body without braces, then a break or a fall-through note chosen by kind. Scope, resolve and
 * markTarget pass straight to the body, and the group takes no inputs, gives no outputs and leaves
 * the stack unchanged.
 */
package app.archive;

public final class SwitchCase extends Statement {
    int[] labels;
    private String kind;
    private Container body;

    SwitchCase(String kind, Container body) {
        this.kind = kind;
        this.body = body;
    }

    @Override
    public final int maxDepth() {
        if (body != null) {
            return body.maxDepth();
        } else {
            return getStart();
        }
    }

    @Override
    public final void setScope(ScopeFrame scope) {
        if (body != null) {
            body.setScope(scope);
        }
    }

    @Override
    public final void resolve() {
        if (body != null) {
            body.resolve();
        }
    }

    @Override
    final boolean markTarget(Scope label, int line) {
        if (body != null) {
            return body.markTarget(label, line);
        } else {
            return false;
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
    public final ValueList simplify(ValueList stack) {
        return stack;
    }

    @Override
    public final int countStatements() {
        // Reporting zero means printBlock never wraps the group in braces.
        return 0;
    }

    public final void print(CodeWriter writer, int depth) {
        if (labels == null) {
            writer.writeLine(Statement.indent(depth) + "default:");
        } else {
            for (int i = 0; i < labels.length; i++) {
                writer.writeLine(Statement.indent(depth) + "case " + labels[i] + ":");
            }
        }
        if (body != null) {
            body.printBlock(writer, depth + 1, true);
        }
        // Kind B adds a break and F a fall-through comment; any other kind adds nothing, and a
        // null kind throws.
        if (kind.equals("B")) {
            writer.writeLine(Statement.indent(depth + 1) + "break;");
        } else if (kind.equals("F")) {
            writer.writeLine("\n" + Statement.indent(depth + 1) + "// fall thru");
        }
    }
}
