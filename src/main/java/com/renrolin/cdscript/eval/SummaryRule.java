/*
 * Pairs a Condition with summary text and the names of the fields the condition needs.
 * SummaryBuilder checks that all those fields are present before it evaluates the condition.
 */
package com.renrolin.cdscript.eval;

import java.util.Set;

public class SummaryRule {
	private Condition condition = null;
	private String text = null;
	private String[] fieldNames = null;

	public Condition getCondition() {
		return this.condition;
	}

	public void setCondition(Condition condition) {
		this.condition = condition;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Copies the set into an array; a null set leaves the previous names unchanged.
	 */
	public void setFieldNames(Set names) {
		if (names != null) {
			String[] fieldNames = new String[names.size()];
			names.toArray(fieldNames);
			this.fieldNames = fieldNames;
		}
	}

	public String getText() {
		return this.text;
	}

	public String[] getFieldNames() {
		return this.fieldNames;
	}
}
