package app.archive;

/**
 * The last rule, for a loop the others leave: a jump from inside it to where it exits becomes a
 * break, one to where it goes on (its test) a continue, and one from a test or a switch to the
 * block that ends it and leads back (the update of a for loop) a copy of that block and a
 * continue. One jump at a time, breaks first, and the loops inside first.
 */
public final class BreakRule extends RewriteRule {
    final Context rewrite(Context node, CodeGraph output) {
        if (output.linkCount(node) < 2) {
            return null;
        }
        int head = node.getIndex();
        Context latch = null;
        for (int i = head; i < output.nodes.length; i++) {
            for (int t = 0; output.nodes[i] != null && t < output.nodes[i].countTargets(); t++) {
                if (output.nodes[i].getTarget(t) == head) {
                    latch = output.nodes[i];
                }
            }
        }
        if (latch == null) {
            return null;
        }
        int last = latch.getIndex();
        for (int i = head + 1; i <= last; i++) {
            for (int t = 0; output.nodes[i] != null && t < output.nodes[i].countTargets(); t++) {
                int to = output.nodes[i].getTarget(t);
                Context done = to > head && to <= i ? rewrite(output.nodes[to], output) : null;
                if (done != null) {
                    return done;
                }
            }
        }
        boolean test = latch instanceof IfGotoStatement;
        int exit = -1;
        for (int t = 0; t < 2; t++) {
            Context end = test ? latch : node;
            if (end instanceof IfGotoStatement && end.getTarget(t) > last) {
                exit = end.getTarget(t);
            }
        }
        Scope[] scopes = output.scopes(head);
        for (int pass = 0; pass < 2; pass++) {
            for (int i = head + 1; i < last; i++) {
                Context inner = output.nodes[i];
                for (int t = 0; (inner instanceof BasicBlock || inner instanceof IfGotoStatement
                        || inner instanceof SwitchStatement) && t < inner.countTargets(); t++) {
                    int to = inner.getTarget(t);
                    boolean update = to == last && !test && !(inner instanceof BasicBlock);
                    if (pass == 0 ? to != exit : to != (test ? last : head) && !update
                            || to == last && output.linkCount(latch) < 2) {
                        continue;
                    }
                    Container jump = new SimpleStatement(i, scopes[pass], pass == 0 ? "break" : "continue");
                    if (exit >= 0) {
                        output.exits.put(new Integer(head), new Integer(exit));
                    }
                    if (inner instanceof BasicBlock) {
                        ((BasicBlock) inner).add(jump);
                    } else {
                        int slot = i + 1;
                        while (output.nodes[slot] != null) {
                            slot++;
                        }
                        BasicBlock block = new BasicBlock(output, update ? ((BasicBlock) latch).item(0) : jump);
                        for (int k = 1; update && k < ((BasicBlock) latch).items.size(); k++) {
                            block.add(((BasicBlock) latch).item(k));
                        }
                        if (update) {
                            block.add(new ContinueStatement(slot, scopes[1]));
                        }
                        output.nodes[slot] = block.withIndex(slot);
                        inner.setTarget(t, slot);
                    }
                    count++;
                    return inner;
                }
            }
        }
        return null;
    }
}
