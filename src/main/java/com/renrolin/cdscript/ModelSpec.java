/*
 * Immutable pair of a model type code and its value, as built by ModelOptionVisitor.parseModel.
 */
package com.renrolin.cdscript;

public class ModelSpec {

	private int type = 0;
	private String value = null;

	public ModelSpec(int type, String value) {
		this.type = type;
		this.value = value;
	}

	public int getType() {
		return this.type;
	}

	public String getValue() {
		return this.value;
	}

}
