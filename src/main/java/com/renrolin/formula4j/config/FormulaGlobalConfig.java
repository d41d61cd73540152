/*
 * Loads the formula library settings for one locale from a properties resource beside this class,
 * and exposes them through read-only getters. getInstance asks a shared LocaleCache for the
 * locale's object and passes it a factory that runs the package-private constructor. The
 * constructor reads each key with readInt or readBoolean and hands the value to a private setter,
 * and the integer settings must be 0 or 1. Any missing, malformed or out-of-range value throws a
 * FormulaNameException (error kind 1), whose text is localized through FormulaErrorFactory for the
 * same locale.
 */
package com.renrolin.formula4j.config;

import com.renrolin.common.PropertyStore;
import com.renrolin.common.locale.LocaleCache;
import com.renrolin.common.locale.LocaleFactory;
import com.renrolin.formula4j.error.FormulaErrorFactory;

import java.io.InputStream;
import java.util.Locale;

/**
 * This is the global configuration object that deal with the configuration parameters of Formula Library.
 */
public class FormulaGlobalConfig {
	/**
	 * Every locale is looked up through this one cache, using the factory below.
	 */
	private final static LocaleCache instances = new LocaleCache();
	private final static LocaleFactory factory = new FormulaGlobalConfigFactory();
	/**
	 * Resolves to a classpath resource beside this class, e.g.
	 * "com/renrolin/formula4j/config/FormulaGlobalConfig.properties".
	 */
	private final static String configPath = FormulaGlobalConfig.class.getName().replace('.', '/') + ".properties";
	/**
	 * The -1 and false values are only starting points, because the constructor calls a setter for
	 * every one of these fields or throws before the object is returned.
	 */
	private int variableFormat = -1;
	private boolean variableSupported = false;
	private int unregisterMode = -1;
	private int oneOperandOperatorOrder = -1;
	private boolean overrideInbuiltObjectsAllowed = false;
	private boolean supportNameSpace = false;
	private boolean dynaAUUseVarPreferredFormula = false;
	private boolean basicAUThrowsException = false;
	private Locale locale = null;

	/**
	 * Package-private, so callers outside the package reach it only through getInstance and the
	 * factory.
	 */
	FormulaGlobalConfig(Locale locale) {
		this.locale = locale;

		// Read the configuration parameters from the properties file
		PropertyStore props = new PropertyStore();
		try {
			InputStream istream = (FormulaGlobalConfig.class.getClassLoader()).getResourceAsStream(configPath);

			props.load(istream);
		} catch (Exception ex) {
			// Any failure while opening or loading the resource becomes an FE10064 error that
			// names the resource path.
			throw FormulaErrorFactory.getInstance(locale).newErrorWithArg(1, "FE10064", configPath);
		}

		// Keys are read and checked one by one in this order, so the first missing or bad key
		// stops construction and is the one reported.
		setVariableFormat(readInt(props, "variableFormat"));
		setVariableSupported(readBoolean(props, "variableSupported"));
		setUnregisterMode(readInt(props, "unregisterMode"));
		setOneOperandOperatorOrder(readInt(props, "oneOperandOperatorOrder"));
		setOverrideInbuiltObjectsAllowed(readBoolean(props, "overrideInbuiltObjectsAllowed"));
		setSupportNameSpace(readBoolean(props, "supportNameSpace"));
		setDynaAUUseVarPreferredFormula(readBoolean(props, "dynaAUUseVarPreferredFormula"));
		setBasicAUThrowsException(readBoolean(props, "basicAUThrowsException"));

	}

	/**
	 * Returns the key's value parsed as a decimal int, so "1" gives 1. A missing key throws
	 * FE10065 with the key and path, and text such as "one" throws FE10066.
	 */
	private int readInt(PropertyStore props, String key) {
		// Read the value from the Properties object
		String value = props.getProperty(key);

		// Throw error if value is not configured
		// in property file
		if (value == null) {
			throw FormulaErrorFactory.getInstance(locale).newErrorWithArgs(1, "FE10065", key, configPath);
		}

		// Ensure that the value is in the right format
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException ex) {
			// The arguments follow the message placeholders {0}, {1} and {2}: value, key, path.
			String[] args = new String[3];
			args[0] = value;
			args[1] = key;
			args[2] = configPath;

			throw FormulaErrorFactory.getInstance(locale).newErrorWithArray(1, "FE10066", args);
		}
	}

	/**
	 * Synchronized on the class, so lookups for all locales run one at a time.
	 */
	public static synchronized FormulaGlobalConfig getInstance(Locale locale) {
		return (FormulaGlobalConfig) instances.get(locale, factory);
	}

	private void setVariableFormat(int varFormat) {

		// Only 0 and 1 pass; for example, 2 or -1 throws FE10016 carrying that number as text.
		if (varFormat < 0 || varFormat > 1)
		{
			throw FormulaErrorFactory.getInstance(locale).newErrorWithArg(1, "FE10016",
					String.valueOf(varFormat));
		}

		this.variableFormat = varFormat;
	}

	private void setVariableSupported(boolean varSupported) {
		this.variableSupported = varSupported;
	}

	private void setUnregisterMode(int unregMode) {
		if (unregMode < 0 || unregMode > 1)
		{
			throw FormulaErrorFactory.getInstance(locale).newErrorWithArg(1, "FE10017",
					String.valueOf(unregMode));
		}

		this.unregisterMode = unregMode;
	}

	private void setOverrideInbuiltObjectsAllowed(boolean isAllowed) {
		this.overrideInbuiltObjectsAllowed = isAllowed;
	}

	/**
	 * Accepts "true" or "false" in any letter case, so "TRUE" gives true. Anything else, such as
	 * "yes", throws FE10066, and a missing key throws FE10065.
	 */
	private boolean readBoolean(PropertyStore props, String key) {
		// Read the value from the Properties object
		String value = props.getProperty(key);

		// Throw error if value is not configured
		// in property file
		if (value == null) {
			throw FormulaErrorFactory.getInstance(locale).newErrorWithArgs(1, "FE10065", key, configPath);
		}

		// Ensure that the value is in the right format
		boolean flag = false;
		if (value.equalsIgnoreCase("true"))
		{

			flag = true;
		} else if (value.equalsIgnoreCase("false"))
		{
			flag = false;
		} else {
			String[] args = new String[3];
			args[0] = value;
			args[1] = key;
			args[2] = configPath;

			throw FormulaErrorFactory.getInstance(locale).newErrorWithArray(1, "FE10066", args);
		}

		return flag;
	}

	private void setOneOperandOperatorOrder(int order) {
		if (order < 0 || order > 1) {
			throw FormulaErrorFactory.getInstance(locale).newErrorWithArg(1, "FE10018",
					String.valueOf(order));
		}

		this.oneOperandOperatorOrder = order;
	}

	private void setSupportNameSpace(boolean supportNameSpace) {
		this.supportNameSpace = supportNameSpace;
	}

	private void setDynaAUUseVarPreferredFormula(boolean f) {
		this.dynaAUUseVarPreferredFormula = f;
	}

	private void setBasicAUThrowsException(boolean f) {
		this.basicAUThrowsException = f;
	}

	// Access methods 
	public int getVariableFormat() {
		return this.variableFormat;
	}

	public boolean getVariableSupported() {
		return this.variableSupported;
	}

	public int getOneOperandOperatorOrder() {
		return this.oneOperandOperatorOrder;
	}

	public boolean getSupportNameSpace() {
		return this.supportNameSpace;
	}

	public boolean getBasicAUThrowsException() {
		return this.basicAUThrowsException;
	}

}
