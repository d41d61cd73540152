/*
 * FormulaErrorFactory creates this for error kind 2, and the two-argument constructor keeps the
 * message key.
 */
package com.renrolin.formula4j.error;

public class FormulaSyntaxException extends FormulaException {
	public FormulaSyntaxException() {
		super();
	}

	public FormulaSyntaxException(String key, String message) {
		super(key, message);
	}
}
