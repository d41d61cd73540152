/*
 * Callback that builds the object to cache for one given Locale.
 */
package com.renrolin.common.locale;

import java.util.Locale;

public interface LocaleFactory {
    Object create(Locale locale);
}
