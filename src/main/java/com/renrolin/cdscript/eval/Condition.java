/*
 * A boolean test over a variable context, used by branch nodes and registry entries.
 */
package com.renrolin.cdscript.eval;

public interface Condition {

	public boolean evaluate(VariableContext values);

}
