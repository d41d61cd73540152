/*
 * Pairs a match value, tested by ConditionRegistry as a number, formula or condition, with the
 * visibility rules to apply and the tags the context must hold.
 */
package com.renrolin.cdscript.eval;

import com.renrolin.cdscript.VisibilityRuleSet;

import java.util.Set;

public class RuleEntry {

	private Object value = null;
	private VisibilityRuleSet action = null;
	private String[] tags = null;

	public Object getValue() {
		return value;
	}

	public void setAction(final VisibilityRuleSet action) {
		this.action = action;
	}

	public void setValue(final Object value) {
		this.value = value;
	}

	public void setTags(final Set tags) {
		String[] ar;
		// A null set leaves the tags as they were.
		if (tags != null) {
			ar = new String[tags.size()];
			tags.toArray(ar);
			this.tags = ar;
		}
	}

	public VisibilityRuleSet getAction() {
		return action;
	}

	public String[] getTags() {
		return tags;
	}

}
