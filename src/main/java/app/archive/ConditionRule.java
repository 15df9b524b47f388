/*
 * A rewrite rule that finds conditional jumps in the code graph and replaces them with structured
 * nodes, returning null when the pattern does not fit. Two consecutive tests that share a target
 * become one test joined by || or &&. Otherwise the fall-through block becomes the then part of an
 * if statement, with the taken target's block as the else part when both reach the same join
 * point.
 */
package app.archive;

/**
 * Turns a conditional jump over one block, or into one of two blocks that meet again, into an
 * if statement.
 */
public final class ConditionRule extends RewriteRule {
    final Context rewrite(Context node, CodeGraph output) {
        if (!(node instanceof IfGotoStatement)) {
            return null;
        }
        IfGotoStatement jump = (IfGotoStatement) node;
        int taken = jump.getTarget(1);
        Context next = output.contextAt(jump.getTarget(0));
        // The second test must be reached only from this jump, or merging it would lose its other
        // predecessor.
        if (next instanceof IfGotoStatement && output.linkCount(next) == 1
                && (next.getTarget(1) == taken || next.getTarget(0) == taken)) {
            // Two tests that jump to one place are joined by ||; a test that jumps past the
            // second one's jump by && with its negation.
            boolean or = next.getTarget(1) == taken;
            // Example: "if a goto T" followed by "if b goto U" that falls to T reaches T on a or
            // !b, so the joined test goes to U on !a && b.
            Element[] both = { or ? jump.condition : jump.condition.negate(), ((IfGotoStatement) next).condition };
            Operator join = new BinaryOperator(0, or ? 13 : 14, "Z", or ? "||" : "&&").at(node.getIndex());
            IfGotoStatement joined = new IfGotoStatement(new Element(join, both), next.getTarget(0), next.getTarget(1));
            joined.withIndex(node.getIndex());
            output.track(next);
            count++;
            return output.store(joined);
        }
        Context then = output.contextAt(jump.getTarget(0));
        // The then block must be reached only from here, and if it is itself the taken target the
        // if would have an empty body.
        if (!(then instanceof BasicBlock) || output.linkCount(then) != 1 || then.getIndex() == taken) {
            return null;
        }
        Context otherwise = null;
        int join = taken;
        // A then block ending in one jump elsewhere means there is an else part at taken, and both
        // parts meet at the then block's target.
        if (then.countTargets() == 1 && then.getTarget(0) != taken) {
            otherwise = output.contextAt(taken);
            join = then.getTarget(0);
            if (!(otherwise instanceof BasicBlock) || output.linkCount(otherwise) != 1
                    || otherwise.countTargets() == 1 && otherwise.getTarget(0) != join) {
                return null;
            }
            output.track(otherwise);
            BasicBlock block = (BasicBlock) otherwise;
            // An else block holding just one if statement is used directly, which gives an else-if
            // chain.
            if (block.items.size() == 1 && block.item(0) instanceof IfElseStatement) {
                otherwise = block.item(0);
            }
        }
        // The condition is negated because the then part runs when the jump is not taken.
        IfElseStatement statement = new IfElseStatement(jump.condition.negate(), (Container) then,
                (Container) otherwise);
        statement.withIndex(node.getIndex());
        statement.setTarget(0, join);
        output.track(then);
        count++;
        return output.store(statement);
    }
}
