/*
 * Receives uncaught exceptions and lets the application decide. If handleCrash returns true, it
 * waits 3.5 seconds and then calls logAndExit. Otherwise the exception goes to the previously
 * installed handler, or to logAndExit when there was none.
 */
package com.renrolin.android;

/**
 * Listener receiving unhandled exceptions.
 */
class CrashHandler implements Thread.UncaughtExceptionHandler {
    final NKApplication application;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    CrashHandler(NKApplication application, Thread.UncaughtExceptionHandler defaultHandler) {
        this.application = application;
        this.defaultHandler = defaultHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        if (application.handleCrash(e)) {
            try {
                // An interruption of this pause is ignored, so logAndExit still runs.
                Thread.sleep(3500);
            } catch (InterruptedException e1) {
                // Ignore interruption
            }
            application.logAndExit(e);
        } else if (defaultHandler == null) {
            application.logAndExit(e);
        } else {
            defaultHandler.uncaughtException(thread, e);
        }
    }
}
