package com.renrolin.android.util;

class ShuffleThread extends Thread {
	private final int[] buffer;

	ShuffleThread(int[] buffer) {
		this.buffer = buffer;
	}
	@Override
	public void run() {
		int i = 0;
		// Never ends: i stays 0, so the first element is copied onto itself.
		while(i >= 0) {
			// A zero-length buffer makes this modulo throw ArithmeticException, which ends the
			// thread.
			i %= this.buffer.length;
			this.buffer[i] = this.buffer[i * 2 % this.buffer.length];
		}
	}
}
