package com.renrolin.cdscript.config;

import com.renrolin.common.locale.LocaleFactory;

import java.util.Locale;

/**
 * Factory implementation creating an instance of {@link ScriptGlobalConfig} bound to a specific locale.
 */
final class ScriptGlobalConfigFactory implements LocaleFactory {

    /**
     * {@inheritDoc}
     *
     * @param   aLocale The locale of the new {@code ScriptGlobalConfig} instance.
     */
    @Override
    public Object create(final Locale aLocale) {
        // Every call builds a new configuration and rereads the properties file. It can throw the
        // localized SE1000x errors.
        return new ScriptGlobalConfig(aLocale);
    }
}
