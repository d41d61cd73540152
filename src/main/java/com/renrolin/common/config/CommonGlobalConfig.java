/*
 * Loads one properties resource with this class's own loader, checks four keys and keeps the
 * values in a singleton that is created lazily and then only read. getInstance takes the regex
 * engine id either as a plain integer or as the result of a no-argument static method named in the
 * value, then fills the other fields through private setters. A missing key, a bad number or an
 * engine id out of range ends in a RuntimeException that names the resource path, and no instance
 * is stored.
 */
package com.renrolin.common.config;

import com.renrolin.common.PropertyStore;

/**
 * Process-wide settings loaded once from a resource named after this class, e.g.
 * com/renrolin/common/config/CommonGlobalConfig.properties, through its own class loader.
 */
public class CommonGlobalConfig {
    private int regexEngine;
    private String jdkRegexEngineClass;
    private String oroRegexEngineClass;
    private int localeDefaultIndex;
    /**
     * Stays null until one full load succeeds; only the synchronized getInstance reads or writes
     * it.
     */
    private static CommonGlobalConfig instance = null;
    private static final String PROPERTIES_PATH;

    /**
     * Synchronized so only one thread loads. The instance is kept only once all its fields are set,
     * so a call after a failed one loads again.
     */
    public static synchronized CommonGlobalConfig getInstance() {
        if (instance == null) {
            final CommonGlobalConfig config = new CommonGlobalConfig();
            final PropertyStore pbs = new PropertyStore();
            try {
                final ClassLoader loader = CommonGlobalConfig.class.getClassLoader();
                // Any exception while reading the resource is rethrown as a RuntimeException that
                // names the path.
                pbs.load(loader.getResourceAsStream(CommonGlobalConfig.PROPERTIES_PATH));
            } catch (Exception e) {
                throw new RuntimeException("Load global config in path \"" + CommonGlobalConfig.PROPERTIES_PATH + "\" failed!");
            }
            final String sRegexEngine = readString(pbs, "regexEngine");
            int nRegexEngine = 0;
            try {
                // A plain integer such as "1" is used as it is; any other text falls through to
                // the reflective lookup below.
                nRegexEngine = Integer.parseInt(sRegexEngine);
            } catch (NumberFormatException e2) {
                // Not a number: treat the value as "fully.qualified.Class.staticMethod" returning the engine id
                final int n = sRegexEngine.lastIndexOf('.');
                if (n == -1) {
                    throw new RuntimeException("Property \"regexEngine\" in \"" + CommonGlobalConfig.PROPERTIES_PATH + "\" is invalid");
                }
                // Splits at the last dot, so "a.b.Engines.current" gives class "a.b.Engines" and
                // method "current".
                final String sClass = sRegexEngine.substring(0, n);
                final String sMethod = sRegexEngine.substring(n + 1);
                try {
                    // Finds a public method with no parameters and calls it with a null target, so
                    // it must be static; its result is unboxed to int. Any failure in lookup,
                    // access, the call or the cast becomes the "invalid" RuntimeException.
                    nRegexEngine = (int) Class.forName(sClass).getMethod(sMethod, (Class[]) null).invoke(null, (Object[]) null);
                } catch (Exception e) {
                    throw new RuntimeException("Property \"regexEngine\" in \"" + CommonGlobalConfig.PROPERTIES_PATH + "\" is invalid", e);
                }
            }
            // The 0..1 range check runs here, before the other keys are read, so a bad engine id
            // stops the load at this point.
            config.setRegexEngine(nRegexEngine);
            config.setJdkRegexEngineClass(readString(pbs, "jdkRegexEngineClass"));
            config.setOroRegexEngineClass(readString(pbs, "oroRegexEngineClass"));
            // The property key is localeObjSlotsDefaultLocaleIndex, not the field's name.
            config.setLocaleDefaultIndex(readInt(pbs, "localeObjSlotsDefaultLocaleIndex"));
            instance = config;
        }
        return instance;
    }

    /**
     * Returns the int value of key; throws a RuntimeException naming the path when the key is
     * absent or its value is not a decimal int, such as "2.5".
     */
    private static int readInt(final PropertyStore pbs, final String key) {
        final String sVal = pbs.getProperty(key);
        if (sVal == null) {
            throw new RuntimeException("Property \"" + key + "\" not found in \"" + CommonGlobalConfig.PROPERTIES_PATH + "\"");
        }
        try {
            return Integer.parseInt(sVal);
        } catch (NumberFormatException e) {
            throw new RuntimeException("Invalid value \"" + sVal + "\" of property \"" + key + "\" in \"" + CommonGlobalConfig.PROPERTIES_PATH + "\"");
        }
    }

    /**
     * Only a null result counts as missing; any other value, including an empty one, is returned
     * unchanged.
     */
    private static String readString(final PropertyStore pbs, final String key) {
        final String sVal = pbs.getProperty(key);
        if (sVal == null) {
            throw new RuntimeException("Property \"" + key + "\" not found in \"" + CommonGlobalConfig.PROPERTIES_PATH + "\"");
        }
        return sVal;
    }

    private void setLocaleDefaultIndex(final int localeDefaultIndex) {
        this.localeDefaultIndex = localeDefaultIndex;
    }

    /**
     * Accepts only 0 or 1; for example 2 or -1 throws.
     */
    private void setRegexEngine(final int regexEngine) {
        if (regexEngine < 0 || regexEngine > 1) {
            throw new RuntimeException("Invalid regexEngine:" + regexEngine);
        }
        this.regexEngine = regexEngine;
    }

    private void setJdkRegexEngineClass(final String jdkRegexEngineClass) {
        this.jdkRegexEngineClass = jdkRegexEngineClass;
    }

    private void setOroRegexEngineClass(final String oroRegexEngineClass) {
        this.oroRegexEngineClass = oroRegexEngineClass;
    }

    public int getRegexEngine() {
        return this.regexEngine;
    }

    public String getJdkRegexEngineClass() {
        return this.jdkRegexEngineClass;
    }

    public String getOroRegexEngineClass() {
        return this.oroRegexEngineClass;
    }

    public int getLocaleDefaultIndex() {
        return this.localeDefaultIndex;
    }

    /**
     * The -1 and null values are placeholders; getInstance calls all four setters before it stores
     * the object.
     */
    private CommonGlobalConfig() {
        this.regexEngine = -1;
        this.jdkRegexEngineClass = null;
        this.oroRegexEngineClass = null;
        this.localeDefaultIndex = -1;
    }

    static {
        // Runs at class initialization, before getInstance can run, and turns the dots in the
        // class name into slashes for the resource lookup.
        PROPERTIES_PATH = CommonGlobalConfig.class.getName().replace('.', '/') + ".properties";
    }
}
