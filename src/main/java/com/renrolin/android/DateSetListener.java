package com.renrolin.android;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.EditText;

import com.renrolin.android.util.AppUtil;

/**
 * On set listener for date dialog.
 */
class DateSetListener implements DatePickerDialog.OnDateSetListener {
	/**
	 * The parent listener.
	 */
	final PickDateOnClickListener parent;
	
	/**
	 * The manipulated EditText. 
	 */
	private final EditText text;
	
	/**
	 * Creates a new date set listener.
	 * 
	 * @param parent The parent listener.
	 * @param text The manipulated EditText.
	 */
	DateSetListener(
			final PickDateOnClickListener parent, final EditText text) {
		super();
		this.parent = parent;
		this.text = text;
	}

	@Override
	public void onDateSet(final DatePicker picker, final int year, final int month, final int day) {
        // DatePicker months are zero-based, so March arrives as 2 and is written as 3.
        String buffer = AppUtil.formatDate(year, month + 1, day);
        AppUtil.setTextIfChanged(text, buffer);
	}
}
