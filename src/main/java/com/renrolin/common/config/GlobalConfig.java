/*
 * Builds one process-wide settings object lazily from a properties resource beside this class and
 * exposes its four values read-only. The synchronized getInstance loads the resource and resolves
 * regexEngine, either as an integer or by calling a named static method. It then reads the two
 * engine class names and a default-locale slot index, and publishes the object only after every
 * step succeeds. Each failure is a plain RuntimeException naming the key or the resource.
 */
package com.renrolin.common.config;

import java.util.Properties;

/**
 * 从配置文件中读取配置项
 */
public class GlobalConfig {
    /**
     * Resolves to "com/renrolin/common/config/GlobalConfig.properties" on the class path root.
     */
    private static final String resourcePath = GlobalConfig.class.getName().replace('.', '/') + ".properties";
    /**
     * Stays null until a complete load succeeds, so a failed first call is retried by the next
     * one.
     */
    private static GlobalConfig instance = null;
    private int regexEngine = -1;
    private String jdkRegexEngineClass = null;
    private String oroRegexEngineClass = null;
    private int localeObjSlotsDefaultLocaleIndex = -1;

    private GlobalConfig() {
    }

    /**
     * A missing key and non-integer text fail with different messages; e.g. "abc" reports an
     * invalid value rather than a missing property.
     */
    private static int readInt(Properties prop, String preperyName) {
        String temp = prop.getProperty(preperyName);
        if (temp == null) {
            throw new RuntimeException("Property \"" + preperyName + "\" not found in \"" + resourcePath + "\"");
        } else {
            try {
                return Integer.parseInt(temp);
            } catch (NumberFormatException e) {
                throw new RuntimeException("Invalid value \"" + temp + "\" of property \"" + preperyName + "\" in \"" + resourcePath + "\"");
            }
        }
    }

    public static synchronized GlobalConfig getInstance() {
        if (instance == null) {
            GlobalConfig config = new GlobalConfig();
            Properties prop = new Properties();

            try {
                // An absent resource gives a null stream, which fails in load and is reported as a
                // load failure.
                prop.load(GlobalConfig.class.getClassLoader().getResourceAsStream(resourcePath));
            } catch (Exception e) {
                throw new RuntimeException("Load global config in path \"" + resourcePath + "\" failed!");
            }

            String temp = readString(prop, "regexEngine");
            int engine;

            try {
                // A plain integer such as "0" is taken directly; anything else is treated as a
                // reference to a static method.
                engine = Integer.parseInt(temp);
            } catch (NumberFormatException nfe) {
                // 不是整数时，按 "类名.方法名" 调用该静态方法取值
                int i = temp.lastIndexOf(46);
                // Text with no dot, such as "jdk", cannot name both a class and a method.
                if (i == -1) {
                    throw new RuntimeException("Property \"regexEngine\" in \"" + resourcePath + "\" is invalid");
                }

                // Splits at the last dot: "a.b.Engines.jdk" gives class "a.b.Engines" and method
                // "jdk".
                String c = temp.substring(0, i);
                ++i;
                String m = temp.substring(i);

                try {
                    // Invokes the no-argument static method and unboxes its Integer result. A
                    // missing class or method, a non-static method, or a null or non-Integer
                    // return all end in the wrapping exception.
                    engine = (Integer) Class.forName(c).getMethod(m).invoke(null);
                } catch (Exception ex) {
                    throw new RuntimeException("Property \"regexEngine\" in \"" + resourcePath + "\" is invalid", ex);
                }
            }

            config.setRegexEngine(engine);
            config.setJdkRegexEngineClass(readString(prop, "jdkRegexEngineClass"));
            config.setOroRegexEngineClass(readString(prop, "oroRegexEngineClass"));
            config.setLocaleObjSlotsDefaultLocaleIndex(readInt(prop, "localeObjSlotsDefaultLocaleIndex"));
            // Assigned last, so a partially filled object is never returned.
            instance = config;
        }

        return instance;
    }

    private void setRegexEngine(int regexEngine) {
        // Only 0 and 1 are accepted, whether the value was parsed or computed; "2" parses fine but
        // is rejected here.
        if (regexEngine >= 0 && regexEngine <= 1) {
            this.regexEngine = regexEngine;
        } else {
            throw new RuntimeException("Invalid regexEngine:" + regexEngine);
        }
    }

    private void setJdkRegexEngineClass(String jdkRegexEngineClass) {
        this.jdkRegexEngineClass = jdkRegexEngineClass;
    }

    private static String readString(Properties prop, String preperyName) {
        String temp = prop.getProperty(preperyName);
        if (temp == null) {
            throw new RuntimeException("Property \"" + preperyName + "\" not found in \"" + resourcePath + "\"");
        } else {
            return temp;
        }
    }

    private void setLocaleObjSlotsDefaultLocaleIndex(int localeObjSlotsDefaultLocaleIndex) {
        this.localeObjSlotsDefaultLocaleIndex = localeObjSlotsDefaultLocaleIndex;
    }

    private void setOroRegexEngineClass(String oroRegexEngineClass) {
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

    public int getLocaleObjSlotsDefaultLocaleIndex() {
        return this.localeObjSlotsDefaultLocaleIndex;
    }
}
