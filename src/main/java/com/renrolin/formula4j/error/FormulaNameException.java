/*
 * FormulaErrorFactory creates this for error kind 1, which every configuration error uses.
 */
package com.renrolin.formula4j.error;

public class FormulaNameException extends FormulaException {
	public FormulaNameException() {
		super();
	}

	public FormulaNameException(String key, String message) {
		super(key, message);
	}
}
