package com.renrolin.cdscript.config;

import com.renrolin.cdscript.error.ErrorFactory;
import com.renrolin.common.PropertyStore;
import com.renrolin.common.locale.LocaleCache;
import com.renrolin.common.locale.LocaleFactory;

import java.util.Locale;

/**
 * This configuration class contains global properties, which are read from a properties file bundled next to this
 * class.
 */
public class ScriptGlobalConfig {

    /**
     * Static cache holding one configuration instance per locale.
     */
    private static final LocaleCache CACHE = new LocaleCache();

    /**
     * The factory used to create new elements in the configuration cache.
     */
    private static final LocaleFactory FACTORY = new ScriptGlobalConfigFactory();

    /**
     * The resource path string of the properties file containing default global property values.
     */
    private static final String PROPERTIES_PATH = ScriptGlobalConfig.class.getName().replace('.', '/') + ".properties";

    /**
     * The simple name of the default template class inside the package {@code com.renrolin.cdscript.template}.
     */
    private String templateName = null;

    /**
     * A flag determining if script source should appear as a remark in compiled class.
     */
    private boolean scriptAsComment = false;

    /**
     * Timeout for HTTP operations.
     */
    private int httpRequestTimeoutMs = 0;

    /**
     * Locale used to look up resource string messages.
     */
    private Locale locale = null;


    /**
     * Default user-friendly constructor.
     *
     * @param   aLocale If initialization from the bundled properties file fails, an error message is composed using
     *          the given locale.
     */
    ScriptGlobalConfig(final Locale aLocale) {
        // Initialize locale. If error occurs during initialization from properties file, this field should be
        // non-null in order to generate language-sensitive error messages.
        locale = aLocale;

        // The store is filled before any setter runs, so each value comes only from the bundled
        // file and never from an earlier instance.
        final PropertyStore initVals = new PropertyStore();

        try {
            // Any exception thrown while loading becomes SE10001 naming the resource path. The
            // original exception is dropped.
            initVals.load(ScriptGlobalConfig.class.getClassLoader()
                                                  .getResourceAsStream(PROPERTIES_PATH));
        } catch (final Exception anException) {
            // The properties resource could not be loaded, so a localized error is thrown instead.
            throw ErrorFactory.getInstance(locale)
                              .newErrorWithArg(1, "SE10001", PROPERTIES_PATH);
        }

        // The configurable settings are filled from the bundled properties file.
        setTemplateName(parseStringProperty(initVals, "defaultTemplate"));
        // Keys are read in this order, and the first missing or invalid one aborts the
        // constructor. A caller therefore never receives a partly filled configuration.
        setScriptAsComment(parseBooleanProperty(initVals, "scriptAsComment"));
        setHttpRequestTimeoutMs(parseIntProperty(initVals, "httpRequestTimeoutMs"));
    }


    /**
     * Extracts the value of a key from the given properties object and converts it to an integer.
     *
     * @param   initVals The contents of properties file to read.
     * @param   aName The name of the requested property key.
     * @return  The requested property's value.
     * @throws  RuntimeException If the given property is not available or not an integer.
     */
    private int parseIntProperty(final PropertyStore initVals, final String aName) {
        final String resolvedVal;
        final int value;

        // The value is parsed as stored, with no trimming or default.
        resolvedVal = initVals.getProperty(aName);

        // If the requested configuration value is not available, it cannot be interpreted as the appropriate value.
        // Since the properties file packaged in this library should always define all configuration values, this
        // exceptional condition is treated as an unexpected error.
        if (resolvedVal == null) {
            // A missing key fails with SE10002, naming both the key and the resource path.
            throw ErrorFactory.getInstance(locale)
                              .newErrorWithArgs(1, "SE10002", aName, PROPERTIES_PATH);
        }

        // parseInt accepts an optional sign and digits only. "5000" gives 5000, while " 5000",
        // "5s" or "" fail with SE10003. There is no range check, so zero and negative timeouts are
        // accepted.
        try {
            // Use the VM's parsing facility to create the integer result.
            value = Integer.parseInt(resolvedVal);
        } catch (final NumberFormatException anError) {
            // The property is available but not a valid integer.
            throw ErrorFactory.getInstance(locale)
                              .newErrorWithArray(1, "SE10003",
                                                 new String[] { resolvedVal, aName, PROPERTIES_PATH });
        }

        return value;
    }


    /**
     * Returns the configuration instance associated with the given locale, creating it on first request.
     *
     * @param   aLocale The locale to use in error messages.
     * @return  The global configuration instance.
     */
    public static synchronized ScriptGlobalConfig getInstance(final Locale aLocale) {
        // Calls are serialized on the class, so two threads asking for the same locale never run
        // the factory concurrently. Errors from the constructor reach the caller unchanged.
        return (ScriptGlobalConfig) CACHE.get(aLocale, FACTORY);
    }


    /**
     * Sets the amount of milliseconds to wait for HTTP requests to respond before timeout.
     *
     * @param   aMillis The timeout in milliseconds.
     */
    private void setHttpRequestTimeoutMs(final int aMillis) {
        httpRequestTimeoutMs = aMillis;
    }


    /**
     * Sets the simple name of the default template class.
     *
     * @param   aName The template class' simple name.
     * @see     #getTemplateClassName()
     */
    private void setTemplateName(final String aName) {
        templateName = aName;
    }


    /**
     * Enables or disables the inclusion of the script source as a comment.
     *
     * @param   aFlag {@code true} to include the script source as a comment by default, {@code false} to disable
     *          this feature.
     */
    private void setScriptAsComment(final boolean aFlag) {
        scriptAsComment = aFlag;
    }


    /**
     * Extracts the value of a key from the given property set and converts it to a primitive boolean.
     *
     * @param   initVals The property set to read.
     * @param   aName The name of the requested property key.
     * @return  The requested property's value.
     * @throws  RuntimeException If the given property is not available or not a valid truth value.
     */
    private boolean parseBooleanProperty(final PropertyStore initVals, final String aName) {
        boolean result;
        String resolvedVal;

        // Like the other parsers, this reads the raw value without trimming.
        resolvedVal = initVals.getProperty(aName);

        // If the requested configuration value is not available, it cannot be interpreted as the appropriate value.
        // Since the properties file packaged in this library should always define all configuration values, this
        // exceptional condition is treated as an unexpected error.
        if (resolvedVal == null) {
            throw ErrorFactory.getInstance(locale)
                              .newErrorWithArgs(1, "SE10002", aName, PROPERTIES_PATH);
        }
        // Else: The property is available. Accept only strict switch values.

        if (resolvedVal.equalsIgnoreCase("true")) {
            result = true;
        } else if (resolvedVal.equalsIgnoreCase("false")) {
            result = false;
        } else {
            // The property is available but not a valid truth value.
            throw ErrorFactory.getInstance(locale)
                              .newErrorWithArray(1, "SE10003",
                                                 new String[] { resolvedVal, aName, PROPERTIES_PATH });
        }

        return result;
    }


    /**
     * Extracts the value of a key from the given property set.
     *
     * @param   initVals The property set to read.
     * @param   aName The name of the requested property key.
     * @return  The requested property's value.
     * @throws  RuntimeException If the given property is not available.
     */
    private String parseStringProperty(final PropertyStore initVals, final String aName) {
        final String result;

        // Only an absent key fails. An empty value is accepted as an empty template name.
        result = initVals.getProperty(aName);

        // If the requested configuration value is not available, it cannot be interpreted as the appropriate value.
        // Since the properties file packaged in this library should always define all configuration values, this
        // exceptional condition is treated as an unexpected error.
        if (result == null) {
            throw ErrorFactory.getInstance(locale)
                              .newErrorWithArgs(1, "SE10002", aName, PROPERTIES_PATH);
        }

        return result;
    }


    /**
     * Gets the fully qualified name of the default template class.
     *
     * @return  The configured template class name, including the package name.
     * @see     #getTemplateName()
     */
    public String getTemplateClassName() {
        // For example, a template name of "Basic" gives "com.renrolin.cdscript.template.Basic". The
        // name is never null after construction because a missing key aborts it.
        return "com.renrolin.cdscript.template." + getTemplateName();
    }


    /**
     * Gets the simple name of default template from the global configuration.
     *
     * @see     #setTemplateName(String)
     * @see     #getTemplateClassName()
     */
    private String getTemplateName() {
        return templateName;
    }


    /**
     * Checks whether the script source should be included as a comment by default.
     *
     * @return  {@code true} if the script source is included as a comment, {@code false} if not.
     */
    public boolean isScriptAsComment() {
        return scriptAsComment;
    }


    /**
     * Gets the recommended amount of milliseconds to wait for HTTP requests to respond before timeout.
     *
     * @return  The timeout time in milliseconds.
     */
    public int getHttpRequestTimeoutMs() {
        return httpRequestTimeoutMs;
    }

}
