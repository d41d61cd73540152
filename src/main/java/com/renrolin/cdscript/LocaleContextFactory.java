package com.renrolin.cdscript;

import com.renrolin.common.locale.LocaleFactory;

import java.util.Locale;

/**
 * Implements the {@link LocaleFactory} interface to create
 * {@link ScriptContext} objects per locale.
 */

final class LocaleContextFactory implements LocaleFactory {

    /**
     * creates a new ScriptContext
     * 
     * @param loc the locale
     * @return object a new ScriptContext
     */
    @Override
    public Object create(Locale loc) {
        // The cache calls this only for a locale it has no context for yet; each call builds a
        // new, separate context.
        return new ScriptContext(loc);
    }
}
