/*
 * Base for the loop statements. It holds the condition, the body and the two scopes that continue
 * and break go to, and both scopes share one label. The label is written only when a break or
 * continue uses it. The label counter is static, so cinitclone or clears restarts numbering at
 * label1.
 */
package app.archive;

/**
 * A loop with its condition, body and the scopes that break and continue name.
 */
public abstract class LoopBase extends Container {
    static {
        Static.regClass(20);
        cinitclone();
    }

    private static int labels;

    Element condition;
    Container body;
    private Scope continueTarget;
    private Scope breakTarget;

    LoopBase(Element condition, Container body, Scope continueTarget, Scope breakTarget) {
        this.condition = condition;
        this.body = body;
        this.continueTarget = continueTarget;
        this.breakTarget = breakTarget;
        // Both scopes get the same numbered label, so the first loop built after a reset is label1
        // and the second is label2.
        continueTarget.label = breakTarget.label = "label" + ++labels;
    }

    final void printLabel(CodeWriter writer, int depth) {
        // A label is only printed when a break or continue has named this loop. It goes at depth -
        // 1, one level out from the body.
        if (continueTarget.used || breakTarget.used) {
            writer.writeLine(Statement.indent(depth - 1) + continueTarget + ":");
        }
    }

    final void writePrefix(CodeWriter writer, int depth) {
        printLabel(writer, depth);
    }

    public int maxDepth() {
        return Math.max(body.maxDepth(), condition.maxDepth());
    }

    public void setScope(ScopeFrame scope) {
        body.setScope(scope);
    }

    public void resolve() {
        // The condition is cast to "Z" before it is resolved, so it is resolved as a boolean.
        condition = condition.cast("Z");
        condition.resolve();
        body.resolve();
    }

    boolean markTarget(Scope label, int value) {
        // Each loop adds one level, so a jump from deeper inside reaches this scope through a
        // larger value.
        return body.markTarget(label, value + 1);
    }

    public static void cinitclone() {
        labels = 0;
    }

    public static void clears() {
        labels = 0;
    }
}
