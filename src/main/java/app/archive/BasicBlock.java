/*
 * Groups consecutive statements of a CodeGraph into one node that acts as its last statement for
 * jumps: target count, reading and rewriting targets and stack depth go to the final item, while
 * scope, resolve, target marking and printing visit every item in order.
 */
package app.archive;

import java.util.Vector;

/**
 * A straight run of statements with the targets of its last one.
 */
public final class BasicBlock extends Container {
    Vector items = new Vector();
    private CodeGraph graph;

    BasicBlock(CodeGraph graph, Container first) {
        this.graph = graph;
        add(first);
        copyFrom(first);
    }

    final void add(Container item) {
        // Merging another block copies its items rather than nesting it, so a merged block does
        // not end up inside this one.
        if (item instanceof BasicBlock) {
            for (int i = 0; i < ((BasicBlock) item).items.size(); i++) {
                items.addElement(((BasicBlock) item).items.elementAt(i));
            }
        } else {
            items.addElement(item);
        }
    }

    final Container item(int i) {
        return (Container) items.elementAt(i);
    }

    private Container last() {
        return item(items.size() - 1);
    }

    public int countTargets() {
        return last().countTargets();
    }

    public int getTarget(int i) {
        return last().getTarget(i);
    }

    public void setTarget(int i, int target) {
        last().setTarget(i, target);
    }

    final int getOperandAt(int i) {
        return getTarget(i);
    }

    final void unlink() {
        graph.unlink(this);
    }

    public int maxDepth() {
        // An empty block reports its start as its depth.
        return items.size() == 0 ? getStart() : last().maxDepth();
    }

    public void setScope(ScopeFrame scope) {
        for (int i = 0; i < items.size(); i++) {
            item(i).setScope(scope);
        }
    }

    public void resolve() {
        for (int i = 0; i < items.size(); i++) {
            item(i).resolve();
        }
    }

    boolean markTarget(Scope label, int value) {
        boolean marked = false;
        for (int i = 0; i < items.size(); i++) {
            // The call comes first so every item is visited even after one has matched.
            marked = item(i).markTarget(label, value) || marked;
        }
        return marked;
    }

    /**
     * A lone compound statement counts as two, so that it gets braces and an else cannot bind to
     * an inner if.
     */
    public int countStatements() {
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            count += item(i).countStatements();
        }
        if (items.size() == 1 && !(last() instanceof ExpressionStatement || last() instanceof CompoundExpr
                || last() instanceof ReturnStatement || last() instanceof SimpleStatement)) {
            // A block holding just one if statement counts 2, even if that if counts as 1.
            count = Math.max(count, 2);
        }
        return count;
    }

    public void print(CodeWriter writer, int depth) {
        for (int i = 0; i < items.size(); i++) {
            item(i).printBlock(writer, depth, true);
            writer.endLine();
        }
    }
}
