/*
 * One step of a rule chain: next returns the following node, or null to stop.
 */
package com.renrolin.cdscript.eval;

public interface RuleNode {

	public RuleNode next(VariableContext value);

}
