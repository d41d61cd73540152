/*
 * Runnable that passes its stored delay to AppUtil.restartAfterDelay, so the call can be posted or
 * scheduled.
 */
package com.renrolin.android.util;

class DelayedRetryRunnable implements Runnable {

    private final int delay;

    DelayedRetryRunnable(int delay) {
        this.delay = delay;
    }

    @Override // java.lang.Runnable
    public void run() {
        AppUtil.restartAfterDelay(this.delay);
    }
}
