/*
 * Holds an unstructured conditional jump, where targets[0] is the next index and targets[1] the
 * taken one; resolve casts the condition to boolean and print shows both targets as a goto line.
 */
package app.archive;

public final class IfGotoStatement extends MultiTargetStatement {
    Element condition;

    IfGotoStatement(Element expression, int next, int taken) {
        super.targets = new int[] {next, taken};
        condition = expression;
    }

    @Override
    public final int maxDepth() {
        return condition.maxDepth();
    }

    @Override
    public final void resolve() {
        condition = condition.cast("Z");
        condition.resolve();
    }

    public final void print(CodeWriter writer, int depth) {
        String expr = "if (" + condition + ") goto " + targets[1] + " else " + targets[0] + ";";
        writer.writeLine(Statement.indent(depth) + expr);
    }
}
