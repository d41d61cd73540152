/*
 * Pauses the current thread for seconds times 1000 milliseconds, and an interrupt ends the pause
 * quietly.
 */
package com.renrolin.android.util;

class Sleeper {
	private final int seconds;
	Sleeper(int seconds) {
		this.seconds = seconds;
	}
	public void sleep() {
		try {
			Thread.sleep(this.seconds * 1000);
		} catch (InterruptedException e) {
		}
	}
}
