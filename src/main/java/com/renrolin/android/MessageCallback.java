package com.renrolin.android;

import android.os.Handler;
import android.os.Message;

import com.renrolin.cdscript.BindingCollector;
import com.renrolin.cdscript.ScriptProgram;

/**
 * Shows the form when the message arrives.
 */
class MessageCallback implements Handler.Callback {
	/**
	 * The parent activity.
	 */
	final AnlzActivity activity;

	/**
	 * The script to check.
	 */
	private final String query;

	/**
	 * The program to load.
	 */
	private final ScriptProgram program;

	/**
	 * The current values.
	 */
	private final BindingCollector collector;

	/**
	 * Creates a new message callback.
	 * 
	 * @param activity The parent activity.
	 * @param query The script to check.
	 * @param program The program to load.
	 * @param collector The current values.
	 */
	MessageCallback(final AnlzActivity activity, final String query, final ScriptProgram program, final BindingCollector collector) {
		super();
		this.activity = activity;
		this.query = query;
		this.program = program;
		this.collector = collector;
	}
	
	@Override
	public boolean handleMessage(final Message msg) {
        // Only code 0 shows the form; returning true keeps Handler's own handleMessage from
        // running.
        if (msg.what == 0) {
            activity.showForm(query, program, collector);
        }
        return true;
	}
}
