/*
 * Supplies a new JsScriptBuilder for the requested locale on each create call.
 */
package com.renrolin.cdscript.html;

import com.renrolin.common.locale.LocaleFactory;

import java.util.Locale;

/**
 * Creates new instances of the JsScriptBuilder.
 */
final class ScriptLocaleFactory implements LocaleFactory
{
    @Override
    public Object create(Locale locale)
    {
        return new JsScriptBuilder(locale);
    }
}
