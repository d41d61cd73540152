/*
 * Blocks the calling thread for seconds times 1000 milliseconds, and an interrupt just returns
 * early.
 */
package com.renrolin.android.util;

class Pauser {
	private final int seconds;
	Pauser(int seconds) {
		this.seconds = seconds;
	}
	public void pause() {
		try {
			Thread.sleep(this.seconds * 1000);
		} catch (InterruptedException e) {
		}
	}
}
