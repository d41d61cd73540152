package com.renrolin.android;

import android.os.Looper;
import android.widget.Toast;

/**
 * Thread for displaying a Toast with the given message. Works also when called from non-UI thread.
 */
class ToastThread extends Thread {
    final NKApplication application;
    private final String message;

    ToastThread(NKApplication app, String message) {
        this.application = app;
        this.message = message;
    }

    @Override
    public void run() {
        try {
            // A Looper is prepared so the toast can be shown from a thread without one, and loop()
            // then blocks this thread. Any throwable is swallowed.
            Looper.prepare();
            Toast.makeText(application.getApplicationContext(), message, Toast.LENGTH_LONG).show();
            Looper.loop();
        } catch (Throwable t) {
            // Ignore any throwable
        }
    }
}
