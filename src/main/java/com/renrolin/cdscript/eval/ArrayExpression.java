/*
 * Evaluates a compound condition by counting how many of its operand conditions hold and then
 * testing that count against the rule for its kind.
 */
package com.renrolin.cdscript.eval;

/**
 * Combines conditions. Kind codes: 0 OR, 1 XOR (true when an odd number of operands hold, as a^b^c
 * in the page script), 2 AND, 3 NOT of the single operand.
 */
public class ArrayExpression implements Condition {

	private int kind = -1;
	private Condition[] operands = null;

	public ArrayExpression(final int kind, final Condition[] operands) {
		this.kind = kind;
		this.operands = operands;
	}

	@Override
	public boolean evaluate(final VariableContext values) {
		int count = 0;
		// Every operand is evaluated, with no short cut, so each operand's evaluate runs every
		// time and the kind is decided from the count alone.
		for (int i = 0; i < this.operands.length; i++) {
			if (this.operands[i].evaluate(values)) {
				count++;
			}
		}
		switch (this.kind) {
		case 0: // or
			return count > 0;
		case 1: // xor
			// Example: three operands with two holding give a count of 2, so the result is false.
			return count % 2 == 1;
		case 2: // and
			return count == this.operands.length;
		// Any kind other than 0, 1 or 2 lands here. With no operands, NOT and AND give true, while
		// OR and XOR give false.
		default: // not
			return count == 0;
		}
	}

}
