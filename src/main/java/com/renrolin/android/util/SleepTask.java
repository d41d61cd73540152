/*
 * sleep blocks the calling thread for seconds * 1000 milliseconds, e.g. 2 gives 2000 ms.
 */
package com.renrolin.android.util;

class SleepTask {
	private final int seconds;
	
	SleepTask(int seconds) {
		this.seconds = seconds;
	}
	
	public void sleep() {
		try {
			Thread.sleep(seconds*1000);
		} catch(InterruptedException e) {
			// interrupted: stop waiting
		}
	}
}
