package com.renrolin.android;

import android.app.TimePickerDialog;
import android.widget.EditText;
import android.widget.TimePicker;

import com.renrolin.android.util.AppUtil;

/**
 * On set listener for time dialog.
 */
class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
	/**
	 * The parent listener.
	 */
	final PickTimeOnClickListener parent;
	
	/**
	 * The manipulated EditText. 
	 */
	private final EditText text;
	
	/**
	 * Creates a new time set listener.
	 * 
	 * @param parent The parent listener.
	 * @param text The manipulated EditText.
	 */
	TimeSetListener(
			final PickTimeOnClickListener parent, final EditText text) {
		super();
		this.parent = parent;
		this.text = text;
	}

	@Override
	public void onTimeSet(final TimePicker picker, final int hour, final int minute) {
        // The picker gives hour 0 to 23; seconds and milliseconds are always written as 0.
        String buffer = AppUtil.formatTime(hour, minute, 0, 0);
        AppUtil.setTextIfChanged(text, buffer);
	}
}
