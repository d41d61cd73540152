package com.renrolin.android;

import android.text.InputType;
import android.text.method.NumberKeyListener;

import com.renrolin.android.util.AppConstants;

/**
 * Listener for text input with restricted characters.
 */
class TextKeyListener extends NumberKeyListener {
	/**
	 * The parent activity.
	 */
	final AnlzActivity activity;

	/**
	 * Sets up the listener.
	 *
	 * @param activity Parent activity.
	 */
	TextKeyListener(final AnlzActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected char[] getAcceptedChars() {
		// Typed characters outside TEXT_CHARS are dropped while the full text keyboard is shown.
		return AppConstants.TEXT_CHARS;
	}

	@Override
	public int getInputType() {
		return InputType.TYPE_CLASS_TEXT;
	}
}
