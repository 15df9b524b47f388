package app.archive;

/**
 * Builds while loops (test at the top, a block leading back to it), do-while loops (a block
 * followed by a test that jumps back) and endless loops (a block leading to itself).
 */
public final class LoopRule extends RewriteRule {
    final Context rewrite(Context node, CodeGraph output) {
        LoopBase loop;
        Scope[] scopes = output.scopes(node.getIndex());
        if (node instanceof IfGotoStatement && node.getTarget(1) == node.getIndex()) {
            // A test that jumps back to itself: a loop whose work is all in its condition.
            Statement empty = new CommentStatement(null).withIndex(node.getIndex());
            loop = new WhileStatement(((IfGotoStatement) node).condition, new BasicBlock(output, (Container) empty),
                    scopes[1], scopes[0]);
            loop.setTarget(0, node.getTarget(0));
        } else if (node instanceof IfGotoStatement) {
            // The body is where the test goes when it fails, or, after tests joined by && or ||,
            // where it goes when it holds.
            int in = output.contextAt(node.getTarget(0)) instanceof BasicBlock
                    && output.contextAt(node.getTarget(0)).getTarget(0) == node.getIndex() ? 0 : 1;
            Context body = output.contextAt(node.getTarget(in));
            if (!(body instanceof BasicBlock) || output.linkCount(body) != 1 || output.linkCount(node) != 2
                    || body.countTargets() != 1
                    || body.getTarget(0) != node.getIndex()) {
                return null;
            }
            Element condition = ((IfGotoStatement) node).condition;
            loop = new WhileStatement(in == 0 ? condition.negate() : condition, (Container) body, scopes[1],
                    scopes[0]);
            loop.setTarget(0, node.getTarget(1 - in));
            output.track(body);
        } else if (node instanceof BasicBlock && node.countTargets() == 1 && node.getTarget(0) == node.getIndex()) {
            Element always = new Element(new Literal(node.getIndex(), 0, "Z", "true"), new Element[0]);
            loop = new WhileStatement(always, (Container) node, scopes[1], scopes[0]);
            loop.setTarget(0, -1);
        } else if (node instanceof BasicBlock && node.countTargets() == 1) {
            Context test = output.contextAt(node.getTarget(0));
            if (!(test instanceof IfGotoStatement) || output.linkCount(test) != 1
                    || test.getTarget(1) != node.getIndex()) {
                return null;
            }
            loop = new DoWhileStatement(((IfGotoStatement) test).condition, (Container) node, scopes[1], scopes[0]);
            loop.setTarget(0, test.getTarget(0));
            output.track(test);
        } else {
            return null;
        }
        // A break or continue inside a nested loop or switch names this loop by its label.
        for (int i = 0; i < 2; i++) {
            scopes[i].used = loop.body.markTarget(scopes[i], 1);
        }
        output.exits.remove(new Integer(node.getIndex()));
        loop.withIndex(node.getIndex());
        output.track(node);
        count++;
        return output.store(loop);
    }
}
