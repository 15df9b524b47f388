/*
 * Base for structured statements, holding a depth counter, an index and at most one jump label,
 * with default hooks that subclasses override. printBlock is the shared way to print: it decides
 * on braces from countStatements and then calls print.
 */
package app.archive;

public abstract class Statement implements Context {
    protected int depth;
    protected int index;
    private int label;

    Statement() {
        this.depth = 0;
        this.index = -1;
        // -1 means no index and no label.
        this.label = -1;
    }

    final Statement copyFrom(Context line) {
        this.depth = line.getDepth();
        this.index = line.getIndex();
        return this;
    }

    Statement initFrom(Context line) {
        // The statement can carry only one outgoing target: zero clears the label and more than
        // one is rejected.
        switch (line.countTargets()) {
            case 0:
                label = -1;
                break;
            case 1:
                label = line.getTarget(0);
                break;
            default:
                throw new IllegalArgumentException(
                        "StructuredFragment has split tail");
        }
        return this;
    }

    public void enter() {
        depth++;
    }

    public void exit() {
        depth--;
    }

    public final int getDepth() {
        return depth;
    }

    public final int getIndex() {
        return index;
    }

    public int getStart() {
        return index;
    }

    public int maxDepth() {
        return getStart();
    }

    public void setScope(ScopeFrame scope) {
    }

    @Override
    public int countTargets() {
        // A negative label means there is no target.
        if (label < 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getTarget(int index) {
        // The index is ignored because there is at most one target.
        return label;
    }

    @Override
    public void setTarget(int index, int target) {
        label = target;
    }

    public final void setContext(ConstantPool constantPool, Frame frame) {
    }

    public final void setState(ValueList stack, State locals) {
    }

    public void resolve() {
    }

    public final int countLines() {
        return 0;
    }

    final Statement withIndex(int ptr) {
        index = ptr;
        return this;
    }

    boolean markTarget(Scope label, int value) {
        return false;
    }

    static final String indent(int size) {
        // Four spaces per level; a size of zero gives an empty string and a negative size makes
        // the StringBuffer constructor throw.
        StringBuffer indent = new StringBuffer(size * 4);
        for (int i = 0; i < size; i++) {
            indent.append("    ");
        }
        return indent.toString();
    }

    public void print(CodeWriter writer, int depth) {
        writer.writeLine(Statement.indent(depth) + this.getClass().getName());
    }

    public int countStatements() {
        return 1;
    }

    public final void printBlock(CodeWriter writer, int depth, boolean omitBrace) {
        if (Options.forced) {
            // In forced mode, a trace line with start, maxDepth, depth and the class name minus
            // its first six characters goes before the block.
            writer.writeLine(Statement.indent(depth - 2) 
                    + this.getStart() + "-" + this.maxDepth() + ":" + this.depth
                    + ">" + "\t\t\t\t\t\t\t\t" + this.getClass().getName().substring(6));
        }
        // A block with one statement or fewer never gets braces, even when the caller asks for
        // them.
        if (omitBrace || this.countStatements() <= 1) {
            omitBrace = true;
        }
        if (!omitBrace) {
            writer.writeLine(Statement.indent(depth - 1) + "{");
        }
        this.print(writer, depth);
        if (!omitBrace) {
            writer.writeLine(Statement.indent(depth - 1) + "}");
        }
    }

    protected static String extractArgType(String desc, int args) {
        StringBuffer buffer = new StringBuffer();

        // A descriptor that does not start with '(' gives an empty string.
        if (desc.charAt(0) != '(') {
            return buffer.toString();
        }

        // args counts down once per type, and '[' does not count; once it is 0 the current type's
        // characters are copied. So for (I[JLx;)V, index 1 returns [J, index 2 returns Lx; and an
        // index past the last argument returns ).
        for (int offset = 1; args >= 0;) {
            char type = desc.charAt(offset++);
            if (args == 0) {
                buffer.append(type);
            }
            switch (type) {
                case ')':
                    args = -1;
                    break;
                case '[':
                    break;
                case 'L':
                    do {
                        type = desc.charAt(offset++);
                        if (args == 0) {
                            buffer.append(type);
                        }
                    } while (type != ';');
                    // fall thru
                default:
                    args--;
                    break;
            }
        }
        return buffer.toString();
    }
}
