/*
 * Compares two formulas, each evaluated over the same variables, using one of six operators coded
 * 0 to 5 as marked in the switch.
 */
package com.renrolin.cdscript.eval;

import com.renrolin.cdscript.error.types.ExpressionException;
import com.renrolin.formula4j.Formula;

import java.util.Map;

public class ComparisonCondition implements Condition {

	private Formula left = null;
	private int operator = -1;
	private Formula right = null;

	public ComparisonCondition(final Formula left, final int operator, final Formula right) {
		// Operator codes outside 0 to 5 are rejected at construction.
		if (operator < 0 || operator > 5) {
			throw new ExpressionException();
		}
		this.left = left;
		this.operator = operator;
		this.right = right;
	}

	@Override
	public boolean evaluate(final VariableContext values) {
		boolean flag = true;
		// Both formulas get the same plain map, taken once, and setVariables must run before each
		// evaluate.
		final Map m = values.toPlainMap();
		this.left.setVariables(m);
		final double l = this.left.evaluate();
		this.right.setVariables(m);
		final double r = this.right.evaluate();
		// Double comparison rules apply, so if l or r is NaN only case 1 (!=) yields true.
		switch (this.operator) {
		case 0: // ==
			if (l != r) {
				flag = false;
			}
			break;
		case 1: // !=
			if (l == r) {
				flag = false;
			}
			break;
		case 2: // >=
			if (!(l >= r)) {
				flag = false;
			}
			break;
		case 3: // <=
			if (!(l <= r)) {
				flag = false;
			}
			break;
		case 4: // >
			if (!(l > r)) {
				flag = false;
			}
			break;
		case 5: // <
			if (!(l < r)) {
				flag = false;
			}
			break;
		default:
			throw new ExpressionException();
		}
		return flag;
	}

}
