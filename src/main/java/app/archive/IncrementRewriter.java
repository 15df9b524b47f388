/*
 * Rewrite rule that turns an IncrementNode into a ++, --, += or -= expression on a variable
 * reference. It looks for a VariableRef that accepts the node, first on the left and then on the
 * right, unwrapping an Element. For ++ and --, the side that matched picks the expression class;
 * when neither side matched, the expression is wrapped in an ExpressionStatement.
 */
package app.archive;

public final class IncrementRewriter extends RewriteRule {
	IncrementRewriter() {
	}

	final Context rewrite(Context node, CodeGraph output) {
		boolean found = false;
		boolean fromRight = false;
		Context strippedTarget = node;
		Context target = node;
		if (!(node instanceof IncrementNode)) return null;
		IncrementNode incNode = (IncrementNode) node;

		// First check left operand context
		Context lookupResult = output.lookupLeft(node);
		if (lookupResult instanceof Element) {
			lookupResult = ((Element) lookupResult).inner;
		}
		VariableRef ref;
		if (lookupResult instanceof VariableRef && (ref = (VariableRef) lookupResult).accepts(incNode)) {
			found = true;
			strippedTarget = ref;
		}
		if (!found) {
			lookupResult = output.lookupRight(node);
			if (lookupResult instanceof Element) {
				lookupResult = ((Element) lookupResult).inner;
			}
			if (lookupResult instanceof VariableRef && (ref = (VariableRef) lookupResult).accepts(incNode)) {
				found = true;
				fromRight = true;
				target = ref;
			}
		}
		int increment = incNode.delta;
		String opSymbol;
		boolean isPostfix = false;
		// A delta of 1 or -1 becomes ++ or --. Any other delta becomes += or -= with its
		// magnitude: -3 gives "-=" with the int literal 3.
		switch (increment) {
			case 1:
				opSymbol = "++";
				isPostfix = true;
				break;
			case -1:
				opSymbol = "--";
				isPostfix = true;
				break;
			default:
				if (increment < 0) {
					opSymbol = "-=";
					increment = -increment;
				} else {
					opSymbol = "+=";
				}
		}
		count++;
		ValueType vt = incNode.getValueType();
		ChainedExpression expression;
		if (!isPostfix) {
			expression = new ChainedExpression(vt, target, opSymbol, new Element(new Literal(0, 0, "I", String.valueOf(increment)), new Element[0]));
		} else if (fromRight) {
			expression = new NewObjectExpression(vt, target, opSymbol);
		} else {
			expression = new ArchiveFolder(vt, target, opSymbol);
		}
		Statement statement;
		if (found) {
			statement = expression;
		} else {
			statement = new ExpressionStatement(expression);
		}
		// strippedTarget is the left reference or the node itself, and target is the right
		// reference or the node; both are tracked as consumed.
		statement.copyFrom(strippedTarget).initFrom(target);
		output.track(strippedTarget);
		output.track(target);
		return output.store(statement);
	}
}
