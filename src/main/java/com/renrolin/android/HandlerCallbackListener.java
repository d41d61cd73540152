package com.renrolin.android;

import android.os.Handler;

import com.renrolin.android.geo.MapCallback;

/**
 * Handler callback for the location map action.
 */
class HandlerCallbackListener implements MapCallback {
	/**
	 * The parent activity.
	 */
	final AnlzActivity activity;

	/**
	 * The related UI handler.
	 */
	private final Handler handler;

	/**
	 * Creates a new handler listener.
	 * 
	 * @param activity The parent activity.
	 * @param handler The related UI handler.
	 */
	HandlerCallbackListener(final AnlzActivity activity, final Handler handler) {
		// Holds only the activity and the UI handler; no other state is kept.
		super();
		this.activity = activity;
		this.handler = handler;
	}

	/**
	 * Sends what 0, on which MessageCallback shows the form.
	 */
	@Override
	public void onReady() {
		handler.sendEmptyMessage(0);
	}
}
