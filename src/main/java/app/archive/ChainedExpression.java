/*
 * Builds a binary node from a target, an operator and an operand. resolve casts the operand to the
 * target's type before resolving it, and createNode then joins target and operand under the
 * operator in a BinaryNode, passing the value 11.
 */
package app.archive;

/**
 * An expression of a target, an operator and an optional operand. createNode dereferences the operand,
 * so subclasses built without one replace it.
 */
public class ChainedExpression extends Element {
    FileNode target;
    Context instruction;
    String operator;
    Element operand;

    ChainedExpression(FileNode ref, Context instruction, String operator, Element operand) {
        target = ref;
        this.instruction = instruction;
        this.operator = operator;
        this.operand = operand;
    }

    @Override
    public final int maxDepth() {
        return instruction.maxDepth();
    }

    @Override
    public final ValueList simplify(ValueList stack) {
        return stack.push(createNode());
    }

    public FileNode createNode() {
        FileNode node = operand.createNode();
        // The node's type comes from the operand's node, not from the target.
        return new BinaryNode(node.type, target, node, operator, 11);
    }

    /**
     * True when this expression's text or the target's text equals the other node's text;
     * otherwise the check recurses into the operand if there is one.
     */
    final boolean matches(FileNode other) {
        if (this.toString().equals(other.toString())) return true;
        if (target.toString().equals(other.toString())) return true;
        if (operand != null) {
            return operand.matches(other);
        }
        return false;
    }

    @Override
    public int countInputs() {
        return 1;
    }

    @Override
    final Element getOperandAt(int index) {
        return operand;
    }

    @Override
    public final void resolve() {
        if (operand != null) {
            // Casting first means the operand resolves under the target's type; the field is
            // replaced by the cast result.
            operand = operand.cast(target.type);
            operand.resolve();
        }
    }

    final FileNode getTarget() {
        return target;
    }
}
