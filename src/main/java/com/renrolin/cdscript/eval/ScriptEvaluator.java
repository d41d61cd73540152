package com.renrolin.cdscript.eval;

import com.renrolin.cdscript.config.ScriptGlobalConfig;
import com.renrolin.common.HttpRequest;
import com.renrolin.common.locale.LocaleCache;
import com.renrolin.common.locale.LocaleFactory;

import java.util.Locale;

/**
 * Sends evaluation requests over HTTP and reports the result to a {@code ResultCallback}.
 */
public class ScriptEvaluator {

    /**
     * Static cache holding one evaluator instance per locale.
     */
    private static final LocaleCache CACHE = new LocaleCache();

    /**
     * The factory used to create new elements in the evaluator cache.
     */
    private static final LocaleFactory FACTORY = new ScriptEvaluatorFactory();

    /**
     * Package-visible so that EvaluatorCallback can localize its messages with the same locale.
     */
    Locale locale = null;


    /**
     * The constructor receives the locale for the messages to create.
     *
     * @param   aLocale The locale used for messages.
     */
    ScriptEvaluator(final Locale aLocale) {
        locale = aLocale;
    }


    /**
     * Returns the evaluator instance associated with the given locale, creating it on first request.
     *
     * @param   aLocale The locale used for messages.
     * @return  The evaluator instance.
     */
    public static synchronized ScriptEvaluator getInstance(final Locale aLocale) {
        // One evaluator per locale. Calls are serialized on the class, like
        // ScriptGlobalConfig.getInstance.
        return (ScriptEvaluator) CACHE.get(aLocale, FACTORY);
    }


    /**
     * Sends the given request asynchronously and notifies the callback with its result.
     *
     * @param   aRequest The request to send.
     * @param   aCallback The callback receiving the result or an error.
     */
    public void evaluate(final String aRequest, final ResultCallback aCallback) {
        final int timeout;
        final HttpRequest req;

        // Retrieve the number of milliseconds to wait before a HTTP operation times out.
        timeout =  ScriptGlobalConfig.getInstance(locale).getHttpRequestTimeoutMs();

        // The timeout is read on every call from the configuration of this evaluator's locale.
        // Configuration load errors therefore surface here, before any request is sent.
        req = HttpRequest.createWithTimeout(timeout);

        // This method returns before the response arrives. The outcome is delivered later through
        // EvaluatorCallback.
        req.fetchAsyncCached(aRequest, null, true, new EvaluatorCallback(this, aCallback), null);
    }

}
