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

	public final Evaluator applyUnary(Evaluator operand) {

		Operand ts = operand.value;
		return operand.parent.push(new UnaryNode(symbol, ts, opCode, 24));
	}

	final void describe(Printer printer) {
				printer.print(new StringBuffer()
						.append("unary ")
						.append(opCode)
						.toString());
	}
}
