/*
 * Scrolls the given ScrollView to its bottom with fullScroll(FOCUS_DOWN) each time it runs.
 */
package com.renrolin.android;

import android.widget.ScrollView;

class ScrollDownRunnable implements Runnable {

	private final ScrollView scrollView;
	final AnlzActivity activity;

	ScrollDownRunnable(AnlzActivity activity, ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}

	@Override
	public void run() {
		scrollView.fullScroll(ScrollView.FOCUS_DOWN);
	}
}
