/*
 * Builds a new FormulaGlobalConfig for the locale it is given, and FormulaGlobalConfig.getInstance
 * passes it to its LocaleCache.
 */
package com.renrolin.formula4j.config;

import com.renrolin.common.locale.LocaleFactory;

import java.util.Locale;

/**
 * Formula global configuration factory class.
 */
final class FormulaGlobalConfigFactory implements LocaleFactory {
	@Override
	public Object create(Locale locale) {
		return new FormulaGlobalConfig(locale);
	}
}
