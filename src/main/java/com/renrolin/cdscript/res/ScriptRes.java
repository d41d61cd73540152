/*
 * Supplies localized script strings: one ScriptRes per locale comes from a shared LocaleCache, and
 * its factory builds each one by loading the resource bundle named after this class. Lookups never
 * throw; a missing bundle or key yields bracketed placeholder text, and the helpers substitute
 * literal {n} markers.
 */
package com.renrolin.cdscript.res;

import com.renrolin.common.StringBundle;
import com.renrolin.common.locale.LocaleCache;
import com.renrolin.common.locale.LocaleFactory;

import java.util.Locale;

public class ScriptRes
{
    /**
     * Refers to the same array as LocaleCache.LOCALES, not to a copy.
     */
    public static final Locale[] locales = LocaleCache.LOCALES;

    // constants
    private static final LocaleCache cache = new LocaleCache();
    private static final LocaleFactory factory = new ScriptResFactory();

    // string bundle
    private StringBundle bundle = null;


    // factory constructor
    ScriptRes(Locale locale)
    {
	try
	{
	    // On failure bundle stays null, which getString reports as lost.
	    bundle = StringBundle.load(ScriptRes.class.getName(), locale);
	}
	catch (Exception e)
	{
	}
    }

    public static synchronized ScriptRes getInstance(Locale locale)
    {
	return (ScriptRes) cache.get(locale, factory);
    }

    public String getString(String key)
    {
	String value = "";

	if (bundle == null)
	    value = "[String Resource Lost]";
	else
	    try
	    {
		value = bundle.getString(key);
	    }
	    catch (Exception e)
	    {
		value = "[String Resource Lost For Key \"" + key + "\"]";
	    }

	return value;
    }

    public String getStringWithArg(String key, String arg)
    {
	String ret = getString(key);
	if (arg != null)
	    ret = ret.replace("{0}", arg);
	return ret;
    }

    public String getStringWithTwoArgs(String key, String arg1, String arg2)
    {
	String ret = getString(key);
	if (arg1 != null)
	    ret = ret.replace("{0}", arg1);
	if (arg2 != null)
	    ret = ret.replace("{1}", arg2);
	return ret;
    }

    public String getStringWithArray(String key, String[] args)
    {
	String ret = getString(key);

	if (args != null)
	{
	    for (int i = 0; i < args.length; i++)
	    {
		ret = ret.replace("{" + i + "}", args[i]);
	    }
	}

	return ret;
    }

}
