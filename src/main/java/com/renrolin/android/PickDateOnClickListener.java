package com.renrolin.android;

import android.view.View;
import android.widget.EditText;

import com.renrolin.android.util.AppUtil;

import java.util.Calendar;

/**
 * On click listener to open date dialog.
 */
class PickDateOnClickListener implements View.OnClickListener {
	/**
	 * The parent activity.
	 */
	final AnlzActivity activity;

	/**
	 * The manipulated EditText. 
	 */
	private final EditText text;
	
	/**
	 * Creates a new date click listener.
	 * 
	 * @param activity The parent activity.
	 * @param text The manipulated EditText.
	 */
	PickDateOnClickListener(
			final AnlzActivity activity, final EditText text) {
		super();
		this.activity = activity;
		this.text = text;
	}

	@Override
	public void onClick(final View view) {
		// Calendar.MONTH is zero-based, like DatePicker, so it is passed on unchanged.
		Calendar c = AppUtil.parseDate(
				text.getText().toString());
		AppUtil.showDatePicker(activity, new DateSetListener(this, text),
				c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
	}
}
