/*
 * Maps the one-letter codes "e", "s" and "t" to Locale objects built once in a static table.
 */
package com.renrolin.common.locale;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LangLocales {
    private static final Map LOCALES_BY_CODE;

    public static Locale forLangCode(final String langCode) {
        Locale locale = null;
        if (langCode != null) {
            locale = (Locale) LOCALES_BY_CODE.get(langCode);
        }
        if (locale == null) {
            // A null code, or any code not in the table, ends here with a RuntimeException.
            throw new RuntimeException("Unexpected lang custCode:" + langCode);
        }
        return locale;
    }

    static {
        LOCALES_BY_CODE = new HashMap();
        LOCALES_BY_CODE.put("e", new Locale("en", "US"));
        LOCALES_BY_CODE.put("s", new Locale("zh", "CN"));
        LOCALES_BY_CODE.put("t", new Locale("zh", "TW"));
    }
}
