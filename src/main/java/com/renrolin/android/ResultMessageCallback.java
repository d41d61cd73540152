package com.renrolin.android;

import android.os.Handler;
import android.os.Message;

import com.renrolin.cdscript.BindingCollector;
import com.renrolin.cdscript.ScriptProgram;

/**
 * Handles the prepared script and loads the form.
 */
class ResultMessageCallback implements Handler.Callback {
	/**
	 * The parent activity.
	 */
	final AnlzActivity activity;

	/**
	 * The script to check.
	 */
	private final String query;

	/**
	 * Creates a new result callback.
	 * 
	 * @param activity The parent activity.
	 * @param query The script to check.
	 */
	ResultMessageCallback(final AnlzActivity activity, final String query) {
		super();
		this.activity = activity;
		this.query = query;
	}
	
	@Override
	public boolean handleMessage(final Message msg) {
        // Only message code 0 loads the form, yet every message counts as handled.
        if (msg.what == 0) {
            // Keep the result for configuration changes and load the form.
        	activity.retainedState = msg.obj;
            // Index 0 is the ScriptProgram and index 1 the BindingCollector, matching the array
            // FetchMessageRunnable sends.
            Object[] x = (Object[]) activity.retainedState;
            ScriptProgram script = (ScriptProgram) x[0];
            BindingCollector collector = (BindingCollector) x[1];
            activity.loadForm(query, script, collector, true);
        }
        return true;
	}
}
