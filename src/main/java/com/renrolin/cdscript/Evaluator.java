package com.renrolin.cdscript;

/**
 * Abstract evaluator used to apply a calculation task onto a compiled {@link ScriptProgram}
 * and an {@link AttributeCollector} that contains the context data.
 */
public abstract class Evaluator {

    /**
     * Called by ScriptProgram.evaluate only after a valid compile, with the collector that
     * evaluate returns.
     */
    public abstract void apply(ScriptProgram program, AttributeCollector context);
}
