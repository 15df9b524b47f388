/*
 * A full-screen calculator that takes over MessageCanvas's key and paint handling while open and
 * hands it back on exit. keyPressed edits expression, and evaluate computes it left to right with
 * two levels of precedence. The result is kept both for the next expression and, through
 * CalculatorInput, for the next calculator.
 */
package app.archive;

import javax.microedition.lcdui.Graphics;

import d.chen.AppController;

/**
 * Digits type numbers, # the decimal point, * cycles the operator + - * /, fire gives the result
 * (* and / before + and -), -8 deletes a character, -6 clears and -7 goes back.
 */
public final class Calculator extends BaseCanvas {
	private final Screen back;
	private final StringBuffer expression;
	private String result = "";
	/**
	 * True right after a result, so the next digit starts a new expression and the next *
	 * continues from the result.
	 */
	private boolean done;

	public Calculator(String start) {
		expression = new StringBuffer(start);
		back = MessageCanvas.handler;
		MessageCanvas.handler = this;
		AppController.show.repaint();
	}

	public final void paint() {
		graphics.setColor(ListPage.bgColor);
		graphics.fillRect(0, 0, width, height);
		graphics.setColor(ListPage.titleColor);
		graphics.drawString(expression.toString(), 2, 2, Graphics.TOP | Graphics.LEFT);
		graphics.drawString("= " + result, width - 2, font.getHeight() + 6, Graphics.TOP | Graphics.RIGHT);
	}

	public final void keyPressed(int key) {
		int n = expression.length();
		boolean fresh = done;
		done = false;
		if (key >= 48 && key <= 57 || key == 35) {
			if (fresh) {
				expression.setLength(0);
			}
			expression.append(key == 35 ? '.' : (char) key);
		} else if (key == 42) {
			if (fresh) {
				expression.setLength(0);
				expression.append(result);
			}
			n = expression.length();
			// Pressing * after an operator cycles it: 3+ becomes 3-, then 3*, 3/ and back to 3+.
			int op = n > 0 ? "+-*/".indexOf(expression.charAt(n - 1)) : -1;
			if (op >= 0) {
				expression.setCharAt(n - 1, "+-*/".charAt((op + 1) % 4));
			} else {
				expression.append('+');
			}
		} else if (key == -5) {
			try {
				result = format(evaluate(expression.toString()));
				done = true;
			} catch (ArithmeticException e) {
				AppController.show.showNotice("Kh\u00f4ng th\u1ec3 chia cho 0");
			} catch (RuntimeException e) {
				AppController.show.showNotice(e.toString());
			}
		} else if (key == -8 && n > 0) {
			expression.setLength(n - 1);
		} else if (key == -6) {
			expression.setLength(0);
			result = "";
		} else if (key == -7) {
			CalculatorInput.last = result;
			MessageCanvas.handler = back;
		}
		AppController.show.repaint();
	}

	/**
	 * Worked: 2+3*4 sets term 2, then adds it to sum and starts term 3, multiplies term by 4, and
	 * returns 2 + 12 = 14. An empty number counts as 0, so -5 gives -5 and 3+ gives 3; a malformed
	 * number throws NumberFormatException.
	 */
	static double evaluate(String s) {
		double sum = 0, term = 0, x;
		char op = '+';
		int i = 0, j, n = s.length();
		while (i <= n) {
			j = i;
			while (j < n && "+-*/".indexOf(s.charAt(j)) < 0) {
				j++;
			}
			x = j > i ? Double.parseDouble(s.substring(i, j)) : 0;
			if (op == '*') {
				term *= x;
			} else if (op == '/') {
				if (x == 0) {
					throw new ArithmeticException();
				}
				term /= x;
			} else {
				sum += term;
				term = op == '-' ? -x : x;
			}
			op = j < n ? s.charAt(j) : '+';
			i = j + 1;
		}
		return sum + term;
	}

	private static String format(double d) {
		// Whole numbers below 1e15 print without a fraction, so 6.0 shows as 6.
		return d == Math.floor(d) && Math.abs(d) < 1e15 ? Long.toString((long) d) : Double.toString(d);
	}
}
