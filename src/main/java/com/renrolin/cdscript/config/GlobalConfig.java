/*
 * Loads per-locale script settings from a properties resource beside this class and exposes them
 * read-only. getInstance passes the locale and a shared factory to a static LocaleObjectCache
 * under a class-wide lock. The constructor loads the resource and reads two required keys. When
 * the resource cannot be loaded, or a key is missing or malformed, it raises a script exception
 * through ScriptExceptionFactory for that locale.
 */
package com.renrolin.cdscript.config;

import com.renrolin.cdscript.exception.ScriptExceptionFactory;
import com.renrolin.common.locale.LocaleObjectCache;
import com.renrolin.common.locale.LocaleObjectFactory;

import java.util.Locale;
import java.util.Properties;

/**
 * 从配置文件中读取配置项，每个 Locale 对应一个实例
 */
public class GlobalConfig {
    private static final LocaleObjectCache instanceCache = new LocaleObjectCache();
    private static final LocaleObjectFactory factory = new CdScriptConfigFactory();
    /**
     * Resource name beside this class on the class path, e.g.
     * "com/renrolin/cdscript/config/GlobalConfig.properties"; no leading slash, as ClassLoader
     * lookups expect.
     */
    private static final String configPath = GlobalConfig.class.getName().replace('.', '/') + ".properties";
    private String defaultTemplate = null;
    private boolean scriptAsComment = false;
    private Locale locale = null;

    GlobalConfig(Locale locale) {
        // Assigned before loading because every error path below builds its exception from
        // this.locale.
        this.locale = locale;
        Properties prop = new Properties();
        try {
            // getResourceAsStream yields null when the resource is absent, so that case also fails
            // inside load and lands in the catch as SE10001.
            prop.load(GlobalConfig.class.getClassLoader().getResourceAsStream(configPath));
        } catch (Exception exception) {
            throw ScriptExceptionFactory.getInstance(this.locale).create(1, "SE10001", configPath);
        }

        setDefaultTemplate(readString(prop, "defaultTemplate"));
        setScriptAsComment(readBoolean(prop, "scriptAsComment"));
    }

    /**
     * Synchronized on the class, so all lookups go through the shared cache one at a time.
     */
    public static synchronized GlobalConfig getInstance(Locale locale) {
        return (GlobalConfig) instanceCache.get(locale, factory);
    }


    private void setDefaultTemplate(String defaultTemplate) {
        this.defaultTemplate = defaultTemplate;
    }

    private void setScriptAsComment(boolean scriptAsComment) {
        this.scriptAsComment = scriptAsComment;
    }

    /**
     * Accepts only true or false, ignoring case: "TRUE" gives true, "False" gives false, "yes"
     * throws SE10003, and a missing key throws SE10002. The flag starts true, so only the false
     * case needs an assignment.
     */
    private boolean readBoolean(Properties prop, String propertyName) {
        boolean flag = true;
        String temp = prop.getProperty(propertyName);
        if (temp == null) {
            throw ScriptExceptionFactory.getInstance(this.locale).create(1, "SE10002", propertyName, configPath);
        } else if (!temp.equalsIgnoreCase("true")) {
            if (temp.equalsIgnoreCase("false")) {
                flag = false;
            } else {
                throw ScriptExceptionFactory.getInstance(this.locale).create(1, "SE10003", new String[]{temp, propertyName, configPath});
            }
        }
        return flag;
    }

    /**
     * Returns any present value as it stands; only an absent key throws SE10002.
     */
    private String readString(Properties prop, String propertyName) {
        String temp = prop.getProperty(propertyName);
        if (temp == null) {
            throw ScriptExceptionFactory.getInstance(this.locale).create(1, "SE10002", propertyName, configPath);
        } else {
            return temp;
        }
    }

    public String getDefaultTemplate() {
        return this.defaultTemplate;
    }


    public boolean isScriptAsComment() {
        return this.scriptAsComment;
    }

}
