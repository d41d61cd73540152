/*
 * Pairs a Condition with the error message ValidationChecker throws when the condition holds. It
 * also keeps the field names that must all be present before the condition is evaluated.
 */
package com.renrolin.cdscript.eval;

import java.util.Set;

public class ValidationRule {
	private Condition condition = null;
	private String message = null;
	private String[] fieldNames = null;

	public Condition getCondition() {
		return this.condition;
	}

	public void setCondition(Condition condition) {
		this.condition = condition;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * A null set leaves any earlier names in place.
	 */
	public void setFieldNames(Set fieldNames) {
		if (fieldNames != null) {
			String[] names = new String[fieldNames.size()];
			fieldNames.toArray(names);
			this.fieldNames = names;
		}
	}

	public String getMessage() {
		return this.message;
	}

	public String[] getFieldNames() {
		return this.fieldNames;
	}
}
