/*
 * FormulaErrorFactory creates this for error kind 0, and the two-argument constructor keeps the
 * message key.
 */
package com.renrolin.formula4j.error;

public class FormulaTypeException extends FormulaException {
	public FormulaTypeException() {
		super();
	}

	public FormulaTypeException(String key, String message) {
		super(key, message);
	}
}
