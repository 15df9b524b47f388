/*
 * Prints a do-while loop from the condition and body held by LoopBase, with an optional label
 * first.
 */
package app.archive;

public final class DoWhileStatement extends LoopBase {
    DoWhileStatement(Element expression, Container bodyStatement, Scope continueTarget, Scope breakTarget) {
        super(expression, bodyStatement, continueTarget, breakTarget);
    }

    @Override
    public final int countStatements() {
        // The trailing while line counts as one more statement than the body has.
        return body.countStatements() + 1;
    }

    public final void print(CodeWriter writer, int depth) {
        this.printLabel(writer, depth);
        writer.writeLine(Statement.indent(depth) + "do");
        body.printBlock(writer, depth + 1, false);
        writer.writeLine(Statement.indent(depth) + "while (" + condition + ");");
    }
}
