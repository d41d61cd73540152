/*
 * Key listener for the grouped code field that accepts only AppConstants.ACCEPTED_DIGITS and asks
 * for a numeric keyboard through TYPE_CLASS_NUMBER.
 */
package com.renrolin.android.dialog;

import android.text.InputType;
import android.text.method.NumberKeyListener;
import com.renrolin.android.util.AppConstants;

class IntegerKeyListener extends NumberKeyListener { //NO_UCD

	@Override
	protected char[] getAcceptedChars() {
		return AppConstants.ACCEPTED_DIGITS;
	}

	@Override
	public int getInputType() {
		return InputType.TYPE_CLASS_NUMBER;
	}
}
