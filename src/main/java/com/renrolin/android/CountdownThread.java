/*
 * About once a second, computes how many whole seconds remain since the activity's start time and
 * sends that count to a handler. It stops after sending a value of zero or less, or when the
 * activity clears isCountingDown.
 */
package com.renrolin.android;

import android.os.Handler;
import android.os.Message;

/**
 * Thread that counts seconds down until duration passes.
 */
class CountdownThread extends Thread {
    final QREncodeActivity activity;
    private final int seconds;
    private final Handler handler;

    CountdownThread(QREncodeActivity activity, int seconds, Handler handler) {
        this.activity = activity;
        this.seconds = seconds;
        this.handler = handler;
    }

    @Override
    public void run() {
        while (activity.isCountingDown) {
            long currentTime = System.currentTimeMillis();
            long diff = currentTime - activity.startTimeMillis;
            // Integer division truncates toward zero. With 60 seconds and 59500 ms elapsed, (60000
            // - 59500) / 1000 gives 0, so zero is reported once less than a full second remains.
            int remainingSeconds = (int) ((seconds * 1000L - diff) / 1000L);
            Message msg = handler.obtainMessage();
            msg.what = 0;
            msg.obj = new Object[]{new Integer(remainingSeconds)};
            handler.sendMessage(msg);
            if (remainingSeconds <= 0) {
                break;
            }
            // An interrupt is swallowed, so the loop goes on until isCountingDown is false or the
            // count runs out.
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                // Ignore interruption
            }
        }
    }
}
