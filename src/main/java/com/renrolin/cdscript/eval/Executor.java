/*
 * Base for rule executors. It holds the locale and the shared error state, and subclasses report
 * each run through an ErrorCallback.
 */
package com.renrolin.cdscript.eval;

import java.util.Locale;

public abstract class Executor {

	protected Locale locale = null;
	protected ErrorState errorState = null;

	public Executor(final Locale locale, final ErrorState errorState) {
		super();
		this.locale = locale;
		this.errorState = errorState;
	}

	public abstract void execute(VariableContext value, ErrorCallback callback);

}
