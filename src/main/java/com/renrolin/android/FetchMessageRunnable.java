package com.renrolin.android;

import android.os.Handler;
import android.os.Message;

import com.renrolin.android.storage.InputClassifier;

/**
 * Runnable class to prepare the field map.
 */
class FetchMessageRunnable implements Runnable {
	/**
	 * The parent activity.
	 */
	final AnlzActivity activity;

	/**
	 * The script to check.
	 */
	private final String query;

	/**
	 * The related UI handler.
	 */
	private final Handler handler;

	/**
	 * Remembers the script and the handler.
	 * 
	 * @param activity The parent activity.
	 * @param query The script to check.
	 * @param handler The related UI handler.
	 */
	FetchMessageRunnable(final AnlzActivity activity, final String query,
			final Handler handler) {
		super();
		this.activity = activity;
		this.query = query;
		this.handler = handler;
	}
	
	/**
	 * Runs on a background thread; sendMessage hands the result to the handler's looper thread.
	 */
	@Override
	public void run() {
		// Prepare the script.
		Object[] x = InputClassifier.getInstance().evaluateScriptFlagged(query);
		
		// Report back the result.
		Message msg = handler.obtainMessage();
	    // Code 0 is what ResultMessageCallback checks; the Object[] must keep script at index 0
	    // and collector at index 1.
	    msg.what = 0;
	    msg.obj = x;
	    handler.sendMessage(msg);
	}
}
