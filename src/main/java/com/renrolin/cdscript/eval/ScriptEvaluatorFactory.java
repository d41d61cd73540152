package com.renrolin.cdscript.eval;

import com.renrolin.common.locale.LocaleFactory;

import java.util.Locale;

/**
 * Factory implementation creating an instance of {@link ScriptEvaluator} bound to a specific locale.
 */
final class ScriptEvaluatorFactory implements LocaleFactory {

    /**
     * {@inheritDoc}
     *
     * @param   aLocale The locale of the new {@code ScriptEvaluator} instance.
     */
    @Override
    public Object create(final Locale aLocale) {
        // Each call creates a new evaluator bound to the given locale.
        return new ScriptEvaluator(aLocale);
    }
}
