/*
 * An arithmetic instruction that combines the top stack values into one expression node. A
 * subclass says how many operands it takes and how to describe itself. Unary forms hand the stack
 * to applyUnary; binary forms build a node from the top two values using sign and rank.
 */
package app.archive;

/**
 * An arithmetic instruction. type is the result type of a unary operator; sign is the operator
 * text.
 */
public abstract class Operator extends TreeNode {
    int opCode;
    int rank;
    String type;
    String sign;

    Operator(int opCode, int rank, String type, String sign) {
        super(0, 1);
        this.opCode = opCode;
        this.rank = rank;
        this.type = type;
        this.sign = sign;
    }

    final Operator at(int pc) {
        start = pc;
        // at places the operator at pc and makes it fall through to the next pc.
        setTarget(0, pc + 1);
        return this;
    }

    public abstract int getOperandCount();

    abstract void describe(CodeWriter out);

    public final int countInputs() {
        return getOperandCount();
    }

    public final int countOutputs() {
        return 1;
    }

    public final ValueList simplify(ValueList stack) {
        if (this instanceof UnaryExpression) {
            return ((UnaryExpression) this).applyUnary(stack);
        }
        FileNode left = stack.valueAt(1);
        // A one-character &, | or ^ with a boolean left side gives a boolean result, so a & b on
        // "Z" values stays "Z". Otherwise the result keeps this.type.
        String type = sign.length() == 1 && "&|^".indexOf(sign) >= 0 && left.type.equals("Z") ? "Z" : this.type;
        return stack.nodeAt(2).push(new BinaryNode(type, left, stack.valueAt(0), sign, rank));
    }

    final void dumpBody(CodeWriter out) {
        describe(out);
        out.writeLine("");
    }
}
