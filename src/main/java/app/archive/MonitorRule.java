/*
 * Rewrites a block that ends in a synchronized statement whose body is not yet a block. The block
 * must lead to a single-target block that two links reach. The rule finds the catch-anything
 * handler that starts at that body and removes every handler entry that goes to the same handler
 * pc. It then moves the body's items, up to and including the first comment statement, into the
 * synchronized statement. The items after that are appended to the outer block. It returns node
 * itself, after tracking the absorbed body.
 */
package app.archive;

import java.util.Vector;

/**
 * Puts the block that follows a monitorenter into its synchronized statement, and drops the
 * compiler's own handler, which releases the monitor when the block throws.
 */
public final class MonitorRule extends RewriteRule {
    final Context rewrite(Context node, CodeGraph output) {
        if (!(node instanceof BasicBlock) || node.countTargets() != 1) {
            return null;
        }
        BasicBlock block = (BasicBlock) node;
        Container last = block.item(block.items.size() - 1);
        Context body = output.contextAt(node.getTarget(0));
        if (!(last instanceof SynchronizedStatement) || ((SynchronizedStatement) last).body instanceof BasicBlock
                || !(body instanceof BasicBlock) || body.countTargets() > 1 || output.linkCount(body) != 2) {
            return null;
        }
        int handler = -1;
        for (int i = 0; i < output.handlers.length; i++) {
            // If several entries match, the last one wins.
            if (output.handlers[i].start == body.getIndex() && output.handlers[i].getName().equals("<anyException>")) {
                handler = output.handlers[i].handler;
            }
        }
        if (handler < 0) {
            return null;
        }
        Vector kept = new Vector();
        for (int i = 0; i < output.handlers.length; i++) {
            if (output.handlers[i].handler != handler) {
                kept.addElement(output.handlers[i]);
            }
        }
        output.handlers = new ExceptionEntry[kept.size()];
        kept.copyInto(output.handlers);
        // The body ends where the monitor is released; what follows goes after the statement.
        BasicBlock inside = (BasicBlock) body;
        BasicBlock held = new BasicBlock(output, inside.item(0));
        int i = 1;
        // The check is on the item already taken, so the first comment statement goes inside. With
        // items [a, comment, b], held gets a and the comment, and b moves out to the outer block.
        while (!(inside.item(i - 1) instanceof CommentStatement) && i < inside.items.size()) {
            held.add(inside.item(i++));
        }
        block.items.setElementAt(new SynchronizedStatement(((SynchronizedStatement) last).monitor, held),
                block.items.size() - 1);
        while (i < inside.items.size()) {
            block.add(inside.item(i++));
        }
        output.track(body);
        count++;
        return node;
    }
}
