/*
 * Builds a new Evaluator for a locale when the Evaluator cache asks for one.
 */
package com.renrolin.formula4j;

import com.renrolin.common.locale.LocaleFactory;

import java.util.Locale;

final class EvaluatorFactory implements LocaleFactory {

    @Override
    public Object create(Locale locale) {
        return new Evaluator(locale);
    }
}
