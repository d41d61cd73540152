/*
 * Runs a chain of rule nodes over one variable context and reports the outcome once through the
 * callback, unless the shared error state already holds an error.
 */
package com.renrolin.cdscript.eval;

import java.util.Locale;

public class ChainExecutor extends Executor {

	private RuleNode chain = null;

	public ChainExecutor(final Locale locale, final ErrorState errorState, final RuleNode chain) {
		super(locale, errorState);
		this.chain = chain;
	}

	private void runChain(final VariableContext values) {
		RuleNode node;
		if (this.chain != null) {
			node = this.chain;
			// The chain must end in a node that returns null, because the walk stops only there.
			while (node != null) {
				node = node.next(values);
			}
		}
	}

	@Override
	public void execute(final VariableContext values, final ErrorCallback callback) {
		if (this.errorState.hasError()) {
			callback.onComplete(values, this.errorState.getError());
		} else {
			try {
				runChain(values);
			} catch (final RuntimeException e) {
				callback.onComplete(values, e);
				return;
			}
			callback.onComplete(values, null);
		}
	}

}
