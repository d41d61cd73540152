/*
 * Pairs a classification kind from InputClassifier with its text, which may be normalized or
 * trimmed.
 */
package com.renrolin.android.storage;

public class InputResult {

	private int kind = -1;
	private String text = null;

	public InputResult(int kind, String text) {

		super();
		this.kind = kind;
		this.text = text;
	}

	public int getKind() {

		return kind;
	}

	public String getText() {

		return text;
	}
}
