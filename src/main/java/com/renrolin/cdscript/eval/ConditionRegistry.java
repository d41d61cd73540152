/*
 * Maps a key to an ordered array of rule entries. For a given context it finds the first entry
 * whose value matches and hands each of that entry's visibility rules to a visitor.
 */
package com.renrolin.cdscript.eval;

import com.renrolin.cdscript.VisibilityRule;
import com.renrolin.cdscript.error.types.ExpressionException;
import com.renrolin.formula4j.Formula;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ConditionRegistry {

	private Map rules = null;
	private String[] names = null;

	public ConditionRegistry(final String[] names) {
		this.rules = new HashMap();
		this.names = names;
	}

	public Set keys() {
		return this.rules.keySet();
	}

	/**
	 * Entries are tried in order and the first match wins. For example, with entries [5, x+1] and
	 * a current key value of 5, only the first entry's rules apply, even when x is 4.
	 */
	public void apply(final String key, final VariableContext context, final RuleVisitor visitor) {
		final RuleEntry[] entries = this.get(key);
		if (entries != null) {
			for (int i = 0; i < entries.length; i++) {
				final RuleEntry e = entries[i];
				final Object v = e.getValue();
				boolean r;
				// A number matches when it equals the key's current value. Formulas and conditions
				// are tested only when the context holds every tag of the entry.
				if (v instanceof Number) {
					final Number num = (Number) v;
					r = num.doubleValue() == context.getCurrentValue(key);
				} else if (v instanceof Formula) {
					if (context.hasAllKeys(e.getTags())) {
						final Formula formula = (Formula) v;
						formula.setVariables(context.toPlainMap());
						final double current = context.getCurrentValue(key);
						r = formula.evaluate() == current;
					} else {
						r = false;
					}
				} else if (v instanceof Condition) {
					r = context.hasAllKeys(e.getTags()) && ((Condition) v).evaluate(context);
				} else {
					throw new ExpressionException();
				}
				if (r) {
					final VisibilityRule[] rules = e.getAction().getRules();
					if (rules != null) {
						for (int j = 0; j < rules.length; j++) {
							visitor.apply(key, context, rules[j]);
						}
					}
					return;
				}
			}
		}
	}

	public void register(final String key, final RuleEntry[] rule) {
		this.rules.put(key, rule);
	}

	public RuleEntry[] get(final String key) {
		return (RuleEntry[]) this.rules.get(key);
	}

}
