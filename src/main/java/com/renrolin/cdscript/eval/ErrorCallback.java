/*
 * Receives the context after a run, together with the error, or null on success.
 */
package com.renrolin.cdscript.eval;

public interface ErrorCallback {

	public void onComplete(VariableContext value, RuntimeException error);

}
