/*
 * Unary operator with one operand: applyUnary takes the top value of a ValueList stack, drops that
 * entry and pushes, onto the entry below, a UnaryNode built from this operator's type and sign.
 */
package app.archive;

public final class UnaryExpression extends Operator {
	UnaryExpression(int opCode, int rank, String type, String sign) {
		super(opCode, rank, type, sign);
	}

	public final int getOperandCount() {
		return 1;
	}

	public final ValueList applyUnary(ValueList stack) {

		FileNode value = stack.value;
		return stack.parent.push(new UnaryNode(type, value, sign, 24));
	}

	final void describe(CodeWriter printer) {
				printer.write(new StringBuffer()
						.append("unary ")
						.append(opCode)
						.toString());
	}
}
