package com.renrolin.android;

import android.widget.LinearLayout;

import com.renrolin.android.util.AppUtil;

/**
 * Runnable class that shows a layout after a delay.
 */
class DelayedLayoutTask implements Runnable {
	/**
	 * The parent activity.
	 */
	final AnlzActivity activity;

	/**
	 * The delayed layout.
	 */
	private final LinearLayout form;
	
	/**
	 * Creates a new delayed layout task.
	 * 
	 * @param activity The parent activity.
	 * @param form The layout to show.
	 */
	DelayedLayoutTask(final AnlzActivity activity, final LinearLayout form) {
		super();
		this.activity = activity;
		this.form = form;
	}

	@Override
	public void run() {
		// Must run on the UI thread, so post it through a view or a handler, never a plain thread.
		AppUtil.showViewVisible(form);
	}
}
