/*
 * An Operator that always takes two operands and describes itself as binary plus its sign.
 */
package app.archive;

public final class BinaryOperator extends Operator {
    BinaryOperator(int opCode, int rank, String type, String sign) {
        super(opCode, rank, type, sign);
    }

    public int getOperandCount() {
        return 2;
    }

    void describe(CodeWriter out) {
        out.write("binary " + sign);
    }
}
