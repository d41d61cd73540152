/*
 * Lets the locale cache in JsCodeGenerator build a new generator bound to the requested locale on
 * a cache miss.
 */
package com.renrolin.formula4j;

import com.renrolin.common.locale.LocaleFactory;
import java.util.Locale;

/**
 * A factory for JsCodeGenerator objects.
 */
final class JsCodeGeneratorFactory implements LocaleFactory {

    @Override
    public Object create(Locale locale) {
        return new JsCodeGenerator(locale);
    }

}
