package com.renrolin.formula4j.error;

/**
 * Root runtime exception of the formula library.
 * Its subclasses classify errors by their kind.
 */
public class FormulaException extends RuntimeException {

	// Key of the message resource the error was built from.
	private String key = null;

	/**
	 * Constructors without a key leave it null.
	 */
	public FormulaException() {
		super();
	}

	public FormulaException(String message) {
		super(message);
	}

	/**
	 * The key is stored apart from the message, which the factory prefixes with it.
	 */
	public FormulaException(String key, String message) {
		super(message);
		this.key = key;
	}

}
