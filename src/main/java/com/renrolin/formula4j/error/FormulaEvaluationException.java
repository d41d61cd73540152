/*
 * FormulaErrorFactory creates this for error kind 3, and the two-argument constructor keeps the
 * message key.
 */
package com.renrolin.formula4j.error;

public class FormulaEvaluationException extends FormulaException {
	public FormulaEvaluationException() {
		super();
	}

	public FormulaEvaluationException(String key, String message) {
		super(key, message);
	}
}
