package com.renrolin.cdscript;

/**
 * This class represents a visibility rule.
 * <p>
 * Visibility rules define which script item should be shown and which script
 * item should be hidden.
 * 
 */
public class VisibilityRule {

	// action type
	private int action = -1;
	// affected names
	private String[] names = null;

	/**
	 * Constructor of VisibilityRule.
	 * 
	 * @param action
	 *            action id
	 * @param names
	 *            names array
	 */
	VisibilityRule(int action, String[] names) {
		// The action is a code from 0 to 4 set by VisibilityRuleSet.parse; the names array is
		// stored as passed, not copied.
		this.action = action;
		this.names = names;
	}

	/**
	 * Get action id
	 * 
	 * @return action id
	 */
	public int getAction() {
		return action;
	}

	/**
	 * Get all affected names.
	 * 
	 * @return names array
	 */
	public String[] getNames() {
		return names;
	}

}
