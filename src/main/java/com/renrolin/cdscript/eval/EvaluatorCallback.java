package com.renrolin.cdscript.eval;

import com.renrolin.cdscript.error.types.BaseScriptException;
import com.renrolin.cdscript.error.types.EvaluationException;
import com.renrolin.cdscript.res.ScriptRes;
import com.renrolin.common.Parser;
import com.renrolin.common.ResponseCallback;
import com.renrolin.common.SearchResult;
import com.renrolin.common.StringUtils;

import java.util.Map;

/**
 * Package-private {@code ResponseCallback} that parses the HTTP response of an evaluation request and passes the
 * result or an error on to a {@code ResultCallback}.
 */
class EvaluatorCallback implements ResponseCallback {

    /**
     * The {@code ScriptEvaluator} instance whose locale is used for messages.
     */
    final ScriptEvaluator evaluator;

    /**
     * The {@code ResultCallback} implementation that is notified with the final result or an error.
     */
    final ResultCallback callback;


    /**
     * Parses the response and notifies the wrapped callback.
     *
     * @param   aResult The {@code SearchResult} detailing whether the operation was successful and if so, providing
     *          access to the data contained in it.
     */
    @Override
    public void onResponse(final SearchResult aResult) {
        final String body;
        final Object result;
        final String message;
        final int code = aResult.getCode();
        final Map resultMap;
        final Object data;
        final Object exception;
        final String dataString;

        // The code indicates the operation's result, the body holds either the response data or an error message.
        body = aResult.getBody();

        // Codes 0, 1, -1 and -2 notify the callback exactly once, passing either a result or an
        // error but never both. Any other code throws, and the callback is never called.
        if (code == 0) {
            // Parse the returned data.
            result = Parser.getInstance().parse(body);

            // Only a map is accepted as a response.
            if (!Parser.isMap(result)) {
                // A body that does not parse to a map is reported with the generic CS76 message.
                callback.onResult(null, new BaseScriptException(ScriptRes.getInstance(evaluator.locale)
                        .getString("CS76")));
            } else {
                resultMap = (Map) result;

                // Only a Boolean TRUE counts as success. A missing flag or the string "true" is
                // handled as a failure.
                if (!Boolean.TRUE.equals(resultMap.get("success"))) {
                    // The request failed. Forward the exception text returned by the server if it is not blank,
                    // else a generic message.
                    exception = resultMap.get("exception");
                    // A non-string exception value is converted with String.valueOf. Null or blank
                    // text falls back to CS76.
                    message = exception == null ? null : String.valueOf(exception);

                    if (StringUtils.isBlank(message)) {
                        callback.onResult(null, new BaseScriptException(ScriptRes.getInstance(evaluator.locale)
                                .getString("CS76")));
                    } else {
                        callback.onResult(null, new BaseScriptException(message));
                    }
                } else {
                    // The request succeeded. Forward the returned data converted to a string, or a generic message
                    // if no data is present.
                    data = resultMap.get("data");
                    // Non-string data is converted, e.g. the number 42 becomes "42". Only a
                    // missing or null "data" entry yields CS76.
                    dataString = data == null ? null : String.valueOf(data);

                    if (dataString == null) {
                        callback.onResult(null, new BaseScriptException(ScriptRes.getInstance(evaluator.locale)
                                .getString("CS76")));
                    } else {
                        callback.onResult(dataString, null);
                    }
                }
            }
        } else if (code == -2) {
            // Codes -2 and -1 are reported identically, without a message.
            callback.onResult(null, new EvaluationException());
        } else if (code == -1) {
            callback.onResult(null, new EvaluationException());
        } else if (code == 1) {
            // Forward the returned error message wrapped inside an exception.
            callback.onResult(null, new BaseScriptException(ScriptRes.getInstance(evaluator.locale)
                    .getStringWithArg("CS75", body)));
        } else {
            // Any other code is unexpected.
            throw new RuntimeException();
        }
    }


    /**
     * Dedicated constructor that is visible to the evaluator.
     *
     * @param   anEvaluator The {@code ScriptEvaluator} instance whose locale is used for messages.
     * @param   aCallback The {@code ResultCallback} implementation that is notified with the final result or an
     *          error.
     */
    EvaluatorCallback(final ScriptEvaluator anEvaluator, final ResultCallback aCallback) {
        // Neither reference is checked, and both are used on every response.
        evaluator = anEvaluator;
        callback = aCallback;
    }

}
