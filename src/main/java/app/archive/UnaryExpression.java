package app.archive;

/**
 * A one-operand operator. applyUnary pushes the new node onto the operand's parent evaluator.
 */
public final class UnaryExpression extends Operator {
	UnaryExpression(int opCode, int rank, String symbol, String arithmSign) {
		super(opCode, rank, symbol, arithmSign);
	}

	public final int getOperandCount() {
		return 1;
	}

	public final ValueList applyUnary(ValueList operand) {

		FileNode ts = operand.value;
		return operand.parent.push(new UnaryNode(symbol, ts, arithmSign, 24));
	}

	final void describe(CodeWriter printer) {
				printer.write(new StringBuffer()
						.append("unary ")
						.append(opCode)
						.toString());
	}
}
