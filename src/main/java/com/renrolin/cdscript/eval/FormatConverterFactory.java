/*
 * Builds a new FormatConverter for a locale whenever the converter cache asks for one.
 */
package com.renrolin.cdscript.eval;

import com.renrolin.common.locale.LocaleFactory;

import java.util.Locale;

final class FormatConverterFactory implements LocaleFactory {

	@Override
	public Object create(final Locale locale) {
		return new FormatConverter(locale);
	}

}
