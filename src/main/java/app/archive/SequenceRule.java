package app.archive;

/**
 * Lets a node jump past a goto to where it leads, and joins a block with the one that only it
 * leads to.
 */
public final class SequenceRule extends RewriteRule {
    final Context rewrite(Context node, CodeGraph output) {
        if (!(node instanceof BasicBlock) && !(node instanceof IfGotoStatement) && !(node instanceof SwitchStatement)) {
            return null;
        }
        for (int i = 0; i < node.countTargets(); i++) {
            Context next = output.contextAt(node.getTarget(i));
            if (next instanceof GotoStatement && next.getTarget(0) != next.getIndex()) {
                node.setTarget(i, next.getTarget(0));
                count++;
                return node;
            }
        }
        if (node.countTargets() != 1) {
            return null;
        }
        Context next = output.contextAt(node.getTarget(0));
        if (!(node instanceof BasicBlock) || !(next instanceof BasicBlock) || next == node
                || output.linkCount(next) != 1) {
            return null;
        }
        ((BasicBlock) node).add((Container) next);
        output.track(next);
        count++;
        return node;
    }
}
