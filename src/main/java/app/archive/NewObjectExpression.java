/*
 * A ChainedExpression with no operand: its node is a unary node over the target with the operator
 * and the value 24, and it takes no inputs.
 */
package app.archive;

public final class NewObjectExpression extends ChainedExpression {

    NewObjectExpression(FileNode target, Context instruction, String operator) {
        super(target, instruction, operator, null);
    }

    @Override
    public final FileNode createNode() {
        return new UnaryNode(target.type, target, operator, 24);
    }

    @Override
    public final int countInputs() {
        return 0;
    }
}
