/*
 * Unchecked exception that can carry another Throwable as its cause, or nothing at all.
 */
package com.renrolin.android.error;

@SuppressWarnings("serial")
public class WrappedException extends RuntimeException {

    public WrappedException() {
    }

    /**
     * Keeps e as the cause, so its stack trace is reported along with this one.
     */
    public WrappedException(final Throwable e) {
        super(e);
    }
}
