/*
 * A try statement with an optional array of catch blocks and an optional finally body. Position,
 * depth and jump target come from the try body, and enter and exit move this depth and the try
 * body's depth together. setScope puts every part under one NestedFrame that reaches the largest
 * maxDepth of any part, and resolve, countStatements and print visit try, catches and finally in
 * that order.
 */
package app.archive;

public final class TryStatement extends Container {
    Container tryBody;
    CatchBlock[] catches;
    private Container finallyBody;

    TryStatement(Container tryBody, CatchBlock[] catches, Container finallyBody) {
        this.tryBody = tryBody;
        this.catches = catches;
        this.finallyBody = finallyBody;
        this.copyFrom(tryBody);
        // The jump target is taken from the try body through initFrom.
        this.initFrom(tryBody);
    }

    @Override
    public final void enter() {
        depth++;
        tryBody.enter();
    }

    @Override
    public final void exit() {
        depth--;
        tryBody.exit();
    }

    @Override
    public final int getStart() {
        return tryBody.getStart();
    }

    @Override
    public final int maxDepth() {
        // The extent is the largest maxDepth over the try body, the catches and the finally body.
        int max = tryBody.maxDepth();
        if (catches != null) {
            for (int i = 0; i < catches.length; i++) {
                if (max < catches[i].maxDepth()) {
                    max = catches[i].maxDepth();
                }
            }
        }
        if (finallyBody != null) {
            if (max < finallyBody.maxDepth()) {
                max = finallyBody.maxDepth();
            }
        }
        return max;
    }

    @Override
    public final void setScope(ScopeFrame scope) {
        // All parts share one frame, and each CatchBlock builds its own frame inside it.
        ScopeFrame frame = new NestedFrame(scope, tryBody.getStart(), this.maxDepth());
        tryBody.setScope(frame);
        if (catches != null) {
            for (int i = 0; i < catches.length; i++) {
                catches[i].setScope(frame);
            }
        }
        if (finallyBody != null) {
            finallyBody.setScope(frame);
        }
    }

    @Override
    public final void resolve() {
        tryBody.resolve();
        if (catches != null) {
            for (int i = 0; i < catches.length; i++) {
                catches[i].resolve();
            }
        }
        if (finallyBody != null) {
            finallyBody.resolve();
        }
    }

    @Override
    public final int countStatements() {
        int count = tryBody.countStatements();
        if (catches != null) {
            for (int i = 0; i < catches.length; i++) {
                count += catches[i].countStatements();
            }
        }
        if (finallyBody != null) {
            count += finallyBody.countStatements();
        }
        return count;
    }

    public final void print(CodeWriter writer, int depth) {
        writer.writeLine(Statement.indent(depth) + "try");
        writer.writeLine(Statement.indent(depth) + "{");
        // The try and finally braces are written here, so printBlock is told to omit its own.
        tryBody.printBlock(writer, depth + 1, true);
        writer.writeLine(Statement.indent(depth) + "}");
        if (catches != null) {
            for (int i = 0; i < catches.length; i++) {
                // Catches print at the same depth as try because CatchBlock writes its own header
                // and braces.
                catches[i].printBlock(writer, depth, true);
            }
        }
        if (finallyBody != null) {
            writer.writeLine(Statement.indent(depth) + "finally");
            writer.writeLine(Statement.indent(depth) + "{");
            finallyBody.printBlock(writer, depth + 1, true);
            writer.writeLine(Statement.indent(depth) + "}");
        }
    }
}
