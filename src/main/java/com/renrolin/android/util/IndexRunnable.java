/*
 * Runnable that calls AppUtil.restartAfterDelay with its constructor value when run.
 */
package com.renrolin.android.util;

class IndexRunnable implements Runnable {
	private final int value;
	IndexRunnable(final int value) {
		this.value = value;
	}

	@Override
	public void run() {
		AppUtil.restartAfterDelay(this.value);
	}
}
