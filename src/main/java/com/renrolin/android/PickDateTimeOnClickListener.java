package com.renrolin.android;

import android.view.View;
import android.widget.EditText;

import com.renrolin.android.util.AppUtil;

import java.util.Calendar;

/**
 * On click listener to open date dialog first.
 */
class PickDateTimeOnClickListener implements View.OnClickListener {
	/**
	 * The parent activity.
	 */
	final AnlzActivity activity;

	/**
	 * The manipulated EditText. 
	 */
	private final EditText text;
	
	/**
	 * Creates a new date and time click listener.
	 * 
	 * @param activity The parent activity.
	 * @param text The manipulated EditText.
	 */
	PickDateTimeOnClickListener(
			final AnlzActivity activity, final EditText text) {
		super();
		this.activity = activity;
		this.text = text;
	}

	@Override
	public void onClick(final View view) {
		// The parsed calendar is handed on so the time picker later opens at the field's current
		// time.
		Calendar c = AppUtil.parseDateTime(
				text.getText().toString());
		AppUtil.showDatePicker(activity, new DateSetThenTimeListener(this, c, text),
				c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
	}
}
