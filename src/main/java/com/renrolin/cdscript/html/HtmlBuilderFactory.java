package com.renrolin.cdscript.html;

import com.renrolin.common.locale.LocaleFactory;

import java.util.Locale;

/**
 * Fabryka instancji <code>HtmlBuilder</code>.<br>
 * Factory of <code>HtmlBuilder</code> instances.
 */
final class HtmlBuilderFactory implements LocaleFactory {
    
    /**
     * Zwraca nową instancję dla podanego locale.<br>
     * Returns new instance for given locale.
     *
     * @param locale Locale dla którego należy stworzyć instancję.<br>
     * Locale for which an instance needs to be created.
     * @return Nowa instancja.<br>
     * New instance.
     */
    @Override
    public Object create(Locale locale)
    {
        // Each call builds a fresh builder, which loads and escapes its labels. Sharing per locale
        // comes only from the cache in HtmlBuilder.getInstance.
        return new HtmlBuilder(locale);
    }
    
}
