package com.renrolin.android;

import android.text.InputType;
import android.text.method.NumberKeyListener;

import com.renrolin.android.util.AppConstants;

/**
 * Listener to check digits.
 */
class DigitKeyListener extends NumberKeyListener {
	/**
	 * The parent activity.
	 */
	final AnlzActivity activity;

	/**
	 * Sets up the listener.
	 *
	 * @param activity Parent activity.
	 */
	DigitKeyListener(final AnlzActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected char[] getAcceptedChars() {
		// NumberKeyListener drops any typed character not in TIME_CHARS.
		return AppConstants.TIME_CHARS;
	}

	@Override
	public int getInputType() {
		// This asks for a numeric soft keyboard; the character filter still applies.
		return InputType.TYPE_CLASS_NUMBER;
	}
}
