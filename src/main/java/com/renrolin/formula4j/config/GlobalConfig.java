/*
 * Holds per-locale formula engine settings read from a properties resource beside this class.
 * getInstance passes the locale and a shared factory to a static LocaleObjectCache under a
 * class-wide lock. The constructor loads the resource and reads eight required keys in a fixed
 * order, stopping at the first that is missing, malformed or out of range. Errors are built by
 * FormulaExceptionFactory for the instance's locale, so messages follow the locale being
 * configured. The setters restrict the three integer options to 0 or 1.
 */
package com.renrolin.formula4j.config;

import com.renrolin.common.locale.LocaleObjectCache;
import com.renrolin.common.locale.LocaleObjectFactory;
import com.renrolin.formula4j.exception.FormulaExceptionFactory;

import java.util.Locale;
import java.util.Properties;

/**
 * 从配置文件中读取配置项，每个 Locale 对应一个实例
 */
public class GlobalConfig {
    private static final LocaleObjectCache cache = new LocaleObjectCache();
    private static final LocaleObjectFactory factory = new FormulaConfigFactory();
    /**
     * Resolves to "com/renrolin/formula4j/config/GlobalConfig.properties" on the class path root.
     */
    private static final String configPath = GlobalConfig.class.getName().replace('.', '/') + ".properties";
    /**
     * Callers never see the -1 and false defaults, since construction either sets every field or
     * throws.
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

    GlobalConfig(Locale locale) {
        // Set first because every error path, including a failed load, builds its exception from
        // this locale.
        this.locale = locale;
        Properties prop = new Properties();
        try {
            // A missing resource yields a null stream; load then fails and the failure is reported
            // as FE10064.
            prop.load(GlobalConfig.class.getClassLoader().getResourceAsStream(configPath));
        } catch (Exception exception) {
            throw FormulaExceptionFactory.getInstance(this.locale).create(1, "FE10064", configPath);
        }

        // Keys are read in this sequence, so the first bad key in it is the one reported.
        setVariableFormat(readInt(prop, "variableFormat"));
        setVariableSupported(readBoolean(prop, "variableSupported"));
        setUnregisterMode(readInt(prop, "unregisterMode"));
        setOneOperandOperatorOrder(readInt(prop, "oneOperandOperatorOrder"));
        setOverrideInbuiltObjectsAllowed(readBoolean(prop, "overrideInbuiltObjectsAllowed"));
        setSupportNameSpace(readBoolean(prop, "supportNameSpace"));
        setDynaAUUseVarPreferredFormula(readBoolean(prop, "dynaAUUseVarPreferredFormula"));
        setBasicAUThrowsException(readBoolean(prop, "basicAUThrowsException"));
    }

    /**
     * Shares FE10065 for a missing key and FE10066 for unparsable text with readBoolean; e.g. "1"
     * returns 1 and "one" fails with FE10066.
     */
    private int readInt(Properties prop, String preperyName) {
        String temp = prop.getProperty(preperyName);
        if (temp == null) {
            throw FormulaExceptionFactory.getInstance(this.locale).create(1, "FE10065", preperyName, configPath);
        } else {
            try {
                return Integer.parseInt(temp);
            } catch (NumberFormatException e) {
                throw FormulaExceptionFactory.getInstance(this.locale).create(1, "FE10066", new String[]{temp, preperyName, configPath});
            }
        }
    }

    /**
     * Synchronized on the class, so all lookups through the shared cache happen one at a time.
     */
    public static synchronized GlobalConfig getInstance(Locale locale) {
        return (GlobalConfig) cache.get(locale, factory);
    }

    private void setVariableFormat(int variableFormat) {
        // The range is checked after parsing, so "2" passes readInt and fails here with FE10016.
        if (variableFormat >= 0 && variableFormat <= 1) {
            this.variableFormat = variableFormat;
        } else {
            throw FormulaExceptionFactory.getInstance(this.locale).create(1, "FE10016", String.valueOf(variableFormat));
        }
    }

    private void setVariableSupported(boolean variableSupported) {
        this.variableSupported = variableSupported;
    }

    private void setUnregisterMode(int unregisterMode) {
        // Same 0-or-1 rule as variableFormat, reported as FE10017 when broken.
        if (unregisterMode >= 0 && unregisterMode <= 1) {
            this.unregisterMode = unregisterMode;
        } else {
            throw FormulaExceptionFactory.getInstance(this.locale).create(1, "FE10017", String.valueOf(unregisterMode));
        }
    }

    private void setOverrideInbuiltObjectsAllowed(boolean overrideInbuiltObjectsAllowed) {
        this.overrideInbuiltObjectsAllowed = overrideInbuiltObjectsAllowed;
    }

    /**
     * Case-insensitive: "True" gives true, "FALSE" gives false, and anything else, such as "1",
     * throws FE10066. The flag starts true, so only false needs an assignment.
     */
    private boolean readBoolean(Properties prop, String preperyName) {
        boolean flag = true;
        String temp = prop.getProperty(preperyName);
        if (temp == null) {
            throw FormulaExceptionFactory.getInstance(this.locale).create(1, "FE10065", preperyName, configPath);
        } else if (!temp.equalsIgnoreCase("true")) {
            if (temp.equalsIgnoreCase("false")) {
                flag = false;
            } else {
                throw FormulaExceptionFactory.getInstance(this.locale).create(1, "FE10066", new String[]{temp, preperyName, configPath});
            }
        }

        return flag;
    }

    private void setOneOperandOperatorOrder(int oneOperandOperatorOrder) {
        // Same 0-or-1 rule, reported as FE10018; e.g. "-1" parses and is rejected here.
        if (oneOperandOperatorOrder >= 0 && oneOperandOperatorOrder <= 1) {
            this.oneOperandOperatorOrder = oneOperandOperatorOrder;
        } else {
            throw FormulaExceptionFactory.getInstance(this.locale).create(1, "FE10018", String.valueOf(oneOperandOperatorOrder));
        }
    }

    private void setSupportNameSpace(boolean supportNameSpace) {
        this.supportNameSpace = supportNameSpace;
    }

    private void setDynaAUUseVarPreferredFormula(boolean dynaAUUseVarPreferredFormula) {
        this.dynaAUUseVarPreferredFormula = dynaAUUseVarPreferredFormula;
    }

    private void setBasicAUThrowsException(boolean basicAUThrowsException) {
        this.basicAUThrowsException = basicAUThrowsException;
    }

    public int getVariableFormat() {
        return this.variableFormat;
    }

    public boolean isVariableSupported() {
        return this.variableSupported;
    }

    public int getOneOperandOperatorOrder() {
        return this.oneOperandOperatorOrder;
    }

    public boolean isSupportNameSpace() {
        return this.supportNameSpace;
    }

    public boolean isBasicAUThrowsException() {
        return this.basicAUThrowsException;
    }
}
