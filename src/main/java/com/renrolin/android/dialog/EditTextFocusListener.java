/*
 * Focus handler for the device identifier field in GroupedCodeDialog: whenever that field gains
 * focus it calls AppUtil.hideKeyboard on it, and losing focus does nothing.
 */
package com.renrolin.android.dialog;

import android.view.View;
import android.widget.EditText;
import com.renrolin.android.util.AppUtil;

class EditTextFocusListener implements View.OnFocusChangeListener { //NO_UCD
	private final EditText editText;

	EditTextFocusListener(EditText editText) {
		this.editText = editText;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			AppUtil.hideKeyboard(editText);
		}
	}
}
