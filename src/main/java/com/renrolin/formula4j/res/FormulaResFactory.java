/*
 * Builds a new FormulaRes for the given locale, and FormulaRes.getInstance passes it to its
 * LocaleCache.
 */
package com.renrolin.formula4j.res;

import com.renrolin.common.locale.LocaleFactory;

import java.util.Locale;

/**
 * Formula resource factory class.
 */
final class FormulaResFactory implements LocaleFactory {
	@Override
	public Object create(Locale locale) {
		return new FormulaRes(locale);
	}
}
