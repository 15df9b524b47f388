/*
 * A statement that prints only a bare return followed by a semicolon.
 */
package app.archive;

public final class ReturnStatement extends Container {

    public final void print(CodeWriter writer, int depth) {
        writer.writeLine(Statement.indent(depth) + "return;");
    }

    ReturnStatement() {
    }
}
