/*
 * Thin wrapper over ResourceBundle: load and getString let MissingResourceException through for an
 * absent bundle or key, which ScriptRes catches and turns into placeholder text.
 */
package com.renrolin.common;

import java.util.Locale;
import java.util.ResourceBundle;

public class StringBundle
{
    private ResourceBundle bundle = null;

    private StringBundle()
    {
    }

    public static StringBundle load(String baseName, Locale locale)
    {
	StringBundle sb = new StringBundle();
	sb.bundle = ResourceBundle.getBundle(baseName, locale);
	return sb;
    }

    public String getString(String key)
    {
	return bundle.getString(key);
    }

}
