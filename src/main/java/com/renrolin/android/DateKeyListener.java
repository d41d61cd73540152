package com.renrolin.android;

import android.text.InputType;
import android.text.method.NumberKeyListener;

import com.renrolin.android.util.AppConstants;

/**
 * Listener to check digits.
 */
class DateKeyListener extends NumberKeyListener {
	/**
	 * The parent activity.
	 */
	final AnlzActivity activity;

	/**
	 * Sets up the listener.
	 *
	 * @param activity Parent activity.
	 */
	DateKeyListener(final AnlzActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected char[] getAcceptedChars() {
		// Typed characters outside DATE_CHARS are dropped; the input type requests a numeric
		// keyboard.
		return AppConstants.DATE_CHARS;
	}

	@Override
	public int getInputType() {
		return InputType.TYPE_CLASS_NUMBER;
	}
}
