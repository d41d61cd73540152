/*
 * Holds a condition and two successor nodes, set after construction, and at each step returns the
 * successor that the condition picks for the current variables.
 */
package com.renrolin.cdscript.eval;

public class BranchNode implements RuleNode {

	private Condition condition = null;
	private RuleNode trueBranch = null;
	private RuleNode falseBranch = null;

	public BranchNode(final Condition condition) {
		this.condition = condition;
	}

	@Override
	public RuleNode next(final VariableContext values) {
		// A branch that was never set is null, which stops ChainExecutor's walk.
		return this.condition.evaluate(values) ? this.trueBranch
				: this.falseBranch;
	}

	public void setTrueBranch(final RuleNode trueBranch) {
		this.trueBranch = trueBranch;
	}

	public void setFalseBranch(final RuleNode falseBranch) {
		this.falseBranch = falseBranch;
	}

}
