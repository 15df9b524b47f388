package app.archive;

/** The expression a new calculator starts from: the result it last showed. */
public final class CalculatorInput {
	static String last = "";
	public String value;

	public CalculatorInput() {
		value = last;
	}
}
