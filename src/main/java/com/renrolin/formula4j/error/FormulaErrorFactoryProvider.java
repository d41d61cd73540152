/*
 * Builds a new FormulaErrorFactory for the locale it is given, and FormulaErrorFactory.getInstance
 * passes it to its LocaleCache.
 */
package com.renrolin.formula4j.error;

import com.renrolin.common.locale.LocaleFactory;

import java.util.Locale;

/**
 * Formula error factory provider class.
 */
final class FormulaErrorFactoryProvider implements LocaleFactory {
	@Override
	public Object create(Locale locale) {
		return new FormulaErrorFactory(locale);
	}
}
