package com.renrolin.common.locale;

import com.renrolin.common.config.CommonGlobalConfig;

import java.util.Locale;

/**
 * Caches one object per locale in LOCALES, creating each only on first request.
 */
public class LocaleCache {

    /** All supported Locale. */
    public static final Locale[] LOCALES = { Locale.US, Locale.CHINA, Locale.TAIWAN };
    /** Index of the Locale when input name not find */
    public static final int DEFAULT_INDEX = CommonGlobalConfig.getInstance().getLocaleDefaultIndex();
    /** The cache. We store all available obj of all locale here for fast access. */
    private Object[] objs;

    /** Returns the object for the given locale, creating it through the factory on first access. */
    public Object get(Locale locale, LocaleFactory localeFactory) {
        // A null locale, or one not in LOCALES, falls back to DEFAULT_INDEX, which comes from
        // config and must lie within 0 to 2.
        int index = DEFAULT_INDEX;
        for (int i = 0; i < LOCALES.length; i++) {
            if (LOCALES[i].equals(locale)) {
                index = i;
                break;
            }
        }

        // Each slot is built once; a factory returning null is asked again on the next call.
        if (this.objs[index] == null) {
            Locale loc = LOCALES[index];
            this.objs[index] = localeFactory.create(loc);
        }
        return this.objs[index];
    }
    public LocaleCache() {
        this.objs = new Object[LOCALES.length];
    }
}
