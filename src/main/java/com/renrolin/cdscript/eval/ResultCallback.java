package com.renrolin.cdscript.eval;

/**
 * A callback interface.
 */
public interface ResultCallback {

    /**
     * Receives the result of an evaluation request.
     *
     * @param   aScript The returned data, or {@code null} if an error occurred.
     * @param   anError The error, or {@code null} if the request succeeded.
     */
    public void onResult(final String aScript, final RuntimeException anError);
}
