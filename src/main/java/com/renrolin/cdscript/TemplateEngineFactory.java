/*
 * Creates a TemplateEngine for a given locale, for TemplateEngine's per-locale cache.
 */
package com.renrolin.cdscript;

import com.renrolin.common.locale.LocaleFactory;

import java.util.Locale;

final class TemplateEngineFactory implements LocaleFactory {

	@Override
	public Object create(Locale locale) {
		return new TemplateEngine(locale);
	}
}
