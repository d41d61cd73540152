/*
 * Runnable that forwards its stored int to AppUtil.restartAfterDelay when run.
 */
package com.renrolin.android.util;

class ValueRunnable implements Runnable {
	private final int value;
	ValueRunnable(final int value) {
		this.value = value;
	}

	@Override
	public void run() {
		AppUtil.restartAfterDelay(this.value);
	}
}
