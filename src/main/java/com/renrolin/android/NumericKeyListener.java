/*
 * Limits an input field to the characters in AppConstants.acceptedChars while declaring a numeric
 * input type, so the soft keyboard offers its number layout.
 */
package com.renrolin.android;

import android.text.InputType;
import android.text.method.NumberKeyListener;

import com.renrolin.android.util.AppConstants;

class NumericKeyListener extends NumberKeyListener {

    final AnlzActivity activity;

    NumericKeyListener(AnlzActivity activity) {
        this.activity = activity;
    }

    @Override
    protected char[] getAcceptedChars() {
        return AppConstants.acceptedChars;
    }

    @Override
    public int getInputType() {
        return InputType.TYPE_CLASS_NUMBER;
    }
}
