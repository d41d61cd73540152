package com.renrolin.android;

import android.app.TimePickerDialog;
import android.widget.EditText;
import android.widget.TimePicker;

import com.renrolin.android.util.AppUtil;

/**
 * On set listener for time dialog.
 */
class TimeSetWithDateListener implements TimePickerDialog.OnTimeSetListener {
	/**
	 * The parent listener.
	 */
	final DateSetThenTimeListener parent;
	
	/**
	 * The given potential year. 
	 */
	private final int year;
	
	/**
	 * The given potential month. 
	 */
	private final int month;
	
	/**
	 * The given potential day of month. 
	 */
	private final int day;
	
	/**
	 * The manipulated EditText. 
	 */
	private final EditText text;
	
	/**
	 * Creates a new time set listener with a chosen date.
	 * 
	 * @param parent The parent listener.
	 * @param year The chosen year.
	 * @param month The chosen month.
	 * @param day The chosen day of month.
	 * @param text The manipulated EditText.
	 */
	TimeSetWithDateListener(final DateSetThenTimeListener parent,
			final int year, final int month, final int day, final EditText text) {
		super();
		this.parent = parent;
		this.year = year;
		this.month = month;
		this.day = day;
		this.text = text;
	}

	@Override
	public void onTimeSet(final TimePicker picker, final int hour, final int minute) {
        // month is still zero-based from the date picker, so 11 becomes 12; seconds and
        // milliseconds are written as 0.
        String buffer = AppUtil.formatDateTime(year, month + 1, day,
        		hour, minute, 0, 0);
        AppUtil.setTextIfChanged(text, buffer);
	}
}
