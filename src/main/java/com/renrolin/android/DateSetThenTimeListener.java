package com.renrolin.android;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.EditText;

import com.renrolin.android.util.AppUtil;

import java.util.Calendar;

/**
 * On set listener for date dialog.
 */
class DateSetThenTimeListener implements DatePickerDialog.OnDateSetListener {
	/**
	 * The parent listener.
	 */
	final PickDateTimeOnClickListener parent;
	
	/**
	 * The current date of focus field. 
	 */
	private final Calendar calendar;
	
	/**
	 * The manipulated EditText. 
	 */
	private final EditText text;
	
	/**
	 * Creates a new date set listener that asks for the time next.
	 * 
	 * @param parent The parent listener.
	 * @param c The current date of the field.
	 * @param text The manipulated EditText.
	 */
	DateSetThenTimeListener(
			final PickDateTimeOnClickListener parent, final Calendar c, final EditText text) {
		super();
		this.parent = parent;
		this.calendar = c;
		this.text = text;
	}

	@Override
	public void onDateSet(final DatePicker picker, final int year, final int month, final int day) {
		// The month stays zero-based here. The time picker opens at the field's original time, and
		// nothing is written until a time is set, so cancelling leaves the text unchanged.
		AppUtil.showTimePicker(parent.activity, new TimeSetWithDateListener(
				this, year, month, day, text),
				calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
	}
}
