/*
 * Prints a fixed line of text, and adds its target scope once markTarget has flagged it as used.
 */
package app.archive;

public class SimpleStatement extends Container {
    private Scope target;
    private boolean used = false;
    private String text;

    SimpleStatement(int index, Scope scope, String text) {
        this.index = index;
        depth = 1;
        this.target = scope;
        this.text = text;
    }

    @Override
    final boolean markTarget(Scope scope, int value) {
        if (scope != target) {
            return false;
        }
        // Values above 1 claim this target, and only those below 1000 also make print show it.
        // Example: 5 sets used, while 1500 matches without setting it.
        if (value > 1) {
            if (value < 1000) used = true;
            return true;
        }
        return false;
    }

    public final void print(CodeWriter writer, int depth) {
        writer.write(Statement.indent(depth) + text);
        if (used) {
            writer.write(" " + target);
        }
        writer.writeLine(";");
    }
}
