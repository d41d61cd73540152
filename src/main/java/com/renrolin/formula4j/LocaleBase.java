/*
 * Abstract holder of a Locale that subclasses read through a protected field.
 */
package com.renrolin.formula4j;

import java.util.Locale;

abstract class LocaleBase {
    protected Locale locale = null;

    public LocaleBase(final Locale locale) {
        this.locale = locale;
    }
}
