/*
 * Builds a new PostfixConverter for a locale when the converter cache asks for one.
 */
package com.renrolin.formula4j;

import com.renrolin.common.locale.LocaleFactory;

import java.util.Locale;

final class PostfixConverterFactory implements LocaleFactory {

    @Override
    public Object create(Locale locale) {
        return new PostfixConverter(locale);
    }

}
