package com.renrolin.android;

import android.view.View;
import android.widget.EditText;

import com.renrolin.android.util.AppUtil;

import java.util.Calendar;

/**
 * On click listener to open time dialog.
 */
class PickTimeOnClickListener implements View.OnClickListener {
	/**
	 * The parent activity.
	 */
	final AnlzActivity activity;

	/**
	 * The manipulated EditText. 
	 */
	private final EditText text;
	
	/**
	 * Creates a new time click listener.
	 * 
	 * @param activity The parent activity.
	 * @param text The manipulated EditText.
	 */
	PickTimeOnClickListener(
			final AnlzActivity activity, final EditText text) {
		super();
		this.activity = activity;
		this.text = text;
	}

	@Override
	public void onClick(final View view) {
		// The picker opens at the hour and minute parsed from the field's current text.
		Calendar c = AppUtil.parseTime(
				text.getText().toString());
		AppUtil.showTimePicker(activity, new TimeSetListener(this, text),
				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
	}
}
