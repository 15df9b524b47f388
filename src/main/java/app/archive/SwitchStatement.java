package app.archive;

/**
 * A switch on a value. Until SwitchRule gives it its case groups it holds the targets of the
 * jump, target 0 the default's, and prints them as gotos; then it holds the groups and the one
 * target after it.
 */
public final class SwitchStatement extends Container {
    private Element selector;
    int[] keys;
    int[] targets;
    SwitchCase[] cases;

    SwitchStatement(Element selector, SwitchJump jump) {
        this.selector = selector;
        keys = jump.keys;
        targets = new int[jump.countTargets()];
        for (int i = 0; i < targets.length; i++) {
            targets[i] = jump.getTarget(i);
        }
    }

    public int countTargets() {
        return cases == null ? targets.length : super.countTargets();
    }

    public int getTarget(int i) {
        return cases == null ? targets[i] : super.getTarget(i);
    }

    public void setTarget(int i, int target) {
        if (cases == null) {
            targets[i] = target;
        } else {
            super.setTarget(i, target);
        }
    }

    public int maxDepth() {
        int max = getStart();
        for (int i = 0; cases != null && i < cases.length; i++) {
            max = Math.max(max, cases[i].maxDepth());
        }
        return max;
    }

    public void setScope(ScopeFrame scope) {
        for (int i = 0; cases != null && i < cases.length; i++) {
            cases[i].setScope(scope);
        }
    }

    public void resolve() {
        selector.resolve();
        for (int i = 0; cases != null && i < cases.length; i++) {
            cases[i].resolve();
        }
    }

    /** A break inside names the enclosing loop only with its label. */
    boolean markTarget(Scope label, int value) {
        boolean marked = false;
        for (int i = 0; cases != null && i < cases.length; i++) {
            marked = cases[i].markTarget(label, value + 1) || marked;
        }
        return marked;
    }

    public void print(CodeWriter writer, int depth) {
        writer.writeLine(Statement.indent(depth) + "switch (" + selector + ")");
        writer.writeLine(Statement.indent(depth) + "{");
        if (cases == null) {
            for (int i = 1; i < targets.length; i++) {
                writer.writeLine(Statement.indent(depth + 1) + "case " + keys[i - 1] + ": goto " + targets[i] + ";");
            }
            writer.writeLine(Statement.indent(depth + 1) + "default: goto " + targets[0] + ";");
        }
        for (int i = 0; cases != null && i < cases.length; i++) {
            cases[i].printBlock(writer, depth + 1, true);
        }
        writer.writeLine(Statement.indent(depth) + "}");
    }
}
