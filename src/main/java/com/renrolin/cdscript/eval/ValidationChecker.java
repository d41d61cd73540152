/*
 * Runs ValidationRules in order against a VariableContext. It throws a ParseStateException
 * carrying the message of the first rule that triggers, so later rules are not checked.
 */
package com.renrolin.cdscript.eval;

import com.renrolin.cdscript.error.types.ParseStateException;

public class ValidationChecker {
	private ErrorState context = null;
	private ValidationRule[] rules = null;

	public ValidationChecker(ErrorState context) {
		this.context = context;
	}

	public void validate(VariableContext context) {
		// Nothing is checked once the shared ErrorState already holds an error, or when no rules
		// are set.
		if (this.context.hasError() || this.rules == null || this.rules.length == 0) {
			return;
		}
		for (int i = 0; i < this.rules.length; i++) {
			ValidationRule rule = this.rules[i];
			String[] fieldNames = rule.getFieldNames();
			Condition condition = rule.getCondition();
			if (context.hasAllKeys(fieldNames) && condition.evaluate(context)) {
				throw new ParseStateException(rule.getMessage());
			}
		}
	}

	public void setRules(ValidationRule[] rules) {
		this.rules = rules;
	}
}
