package app.archive;

/**
 * An arithmetic instruction. symbol is the result type of a unary operator; arithmSign is the
 * operator text.
 */
public abstract class Operator extends TreeNode {
    int opCode;
    int rank;
    String symbol;
    String arithmSign;

    Operator(int opCode, int rank, String symbol, String arithmSign) {
        super(0, 1);
        this.opCode = opCode;
        this.rank = rank;
        this.symbol = symbol;
        this.arithmSign = arithmSign;
    }

    final Operator at(int pc) {
        start = pc;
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
        String type = arithmSign.length() == 1 && "&|^".indexOf(arithmSign) >= 0 && left.type.equals("Z") ? "Z" : symbol;
        return stack.nodeAt(2).push(new BinaryNode(type, left, stack.valueAt(0), arithmSign, rank));
    }

    final void dumpBody(CodeWriter out) {
        describe(out);
        out.writeLine("");
    }
}
