/*
 * Walks a parsed script tree as a visitor, turning each node of type 34 into a Formula through the
 * parent context's formula engine, storing it on the node and gathering it into a set. Once any
 * error has been added as an extra, every later visit returns without work, so the first invalid
 * formula ends collection.
 */
package com.renrolin.cdscript;

import com.renrolin.cdscript.error.ErrorFactory;
import com.renrolin.cdscript.parser.SimpleNode;
import com.renrolin.formula4j.Formula;
import com.renrolin.formula4j.error.FormulaException;

import java.util.HashSet;
import java.util.Set;

public class FormulaCollector extends PairedListNode {

	private ScriptSource source = null;
	/**
	 * Set semantics mean a Formula equal to one already collected is held only once; callers read
	 * it through getFormulas.
	 */
	private Set formulas = null;

	public FormulaCollector(ScriptContext parent, ScriptSource source) {
		super(parent);
		this.source = source;
		this.formulas = new HashSet();
	}

	@Override
	public Object visit(SimpleNode node, Object data) {
		TreeNode tnode;
		String expr;
		Formula formula;
		int type;

		if (!this.hasExtras()) {
			tnode = (TreeNode) node;

			type = tnode.getType();

			if (type == 34) {
				expr = tnode.render(this.source);

				// parse the formula, recording an error if it is invalid
				try {
					formula = Formula.create(this.parent.getFormulaEngine(), expr);
				} catch (FormulaException e) {
					this.addExtra(ErrorFactory.getInstance(this.parent.getLocale()).newErrorWithArray(2,
							"SE20004", new String[] { String.valueOf(tnode.getStartOffset()),
									String.valueOf(tnode.getEndOffset()), e.getMessage() }));

					// Null marks the failure so nothing is stored on the node; the walk still
					// calls the children, but hasExtras now makes each of those visits return at
					// once.
					formula = null;
				}

				// store value back on node and collect it
				if (formula != null) {
					tnode.setValue(formula);
					this.formulas.add(formula);
				}
			}

			tnode.childrenAccept(this, data);
		}

		return data;
	}

	public void noop() {
		// ignore
	}

	public Set getFormulas() {
		return this.formulas;
	}

}
