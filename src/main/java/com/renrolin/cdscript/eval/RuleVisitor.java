/*
 * Receives each visibility rule of the first matching registry entry, along with its key and
 * context.
 */
package com.renrolin.cdscript.eval;

import com.renrolin.cdscript.VisibilityRule;

public interface RuleVisitor {

	public void apply(String key, VariableContext context, VisibilityRule rule);

}
