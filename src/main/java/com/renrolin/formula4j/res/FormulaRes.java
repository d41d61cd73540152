package com.renrolin.formula4j.res;

import com.renrolin.common.StringBundle;
import com.renrolin.common.locale.LocaleCache;
import com.renrolin.common.locale.LocaleFactory;

import java.util.Locale;

/**
 * The FormulaRes class provides <code>String</code> objects depending on the
 * <code>Locale</code> and the key supplied as parameters.
 */
public class FormulaRes {
	public final static Locale[] locales = LocaleCache.LOCALES;
	private final static LocaleCache instances = new LocaleCache();
	private final static LocaleFactory factory = new FormulaResFactory();
	private StringBundle bundle = null;

	FormulaRes(Locale locale) {
		try {
			// The bundle is looked up by this class's fully qualified name.
			bundle = StringBundle.load(FormulaRes.class.getName(), locale);
		} catch (Exception ex) {
			// A missing bundle is tolerated; getString then reports the resource as lost.
		}
	}

	public static synchronized FormulaRes getInstance(Locale locale) {
		return (FormulaRes) instances.get(locale, factory);
	}

	/**
	 * This method returns the string stored under the key.
	 *
	 * @param key the <code> String </code> containing the key.
	 * @return Returns the string, or a placeholder text if it is missing.
	 */
	public String getString(String key) {
		// Lookup failures never throw; a placeholder is returned so error messages can still be
		// built.
		String target;

		if (bundle == null) {
			target = "[String Resource Lost]";
		} else {
			try {
				target = bundle.getString(key);
			} catch (Exception ex) {
				target = "[String Resource Lost For Key \"" + key + "\"]";
			}
		}

		return target;
	}

	/**
	 * This method returns the string stored under the key with {0} replaced by the argument.
	 *
	 * @param key the <code> String </code> containing the parameterized key.
	 * @param arg the value for {0}; ignored if null.
	 * @return Returns the filled in string.
	 */
	public String getStringWithArg(String key, String arg) {
		String tag1 = "{" + 0 + "}";
		String str = getString(key);

		if (arg != null) {
			// Replaces every literal "{0}", not a regular expression match.
			str = str.replace(tag1, arg);
		}

		return str;
	}

	public String getStringWithTwoArgs(String key, String arg0, String arg1) {
		int i;
		String tag;
		String str = getString(key);

		if (arg0 != null) {
			i = 0;
			tag = "{" + i + "}";
			str = str.replace(tag, arg0);
		}

		// Runs after the first replacement, so a "{1}" inside arg0 is also replaced.
		if (arg1 != null) {
			i = 1;
			tag = "{" + i + "}";
			str = str.replace(tag, arg1);
		}

		return str;
	}

	public String getStringWithArray(String key, String[] args) {
		String str = getString(key);

		// Element i fills "{i}"; elements must not be null, since String.replace rejects a null
		// replacement.
		if (args != null) {
			for (int i = 0; i < args.length; ++i) {
				String tag = "{" + i + "}";
				str = str.replace(tag, args[i]);
			}
		}

		return str;
	}
}
