package com.renrolin.cdscript;

/**
 * Receives a parsed program together with its collected bindings.
 */
public abstract class ScriptHandler {

	/**
	 * Receives a parsed script program.
	 */
	public abstract void handle(ScriptProgram program, BindingCollector vars);
}
