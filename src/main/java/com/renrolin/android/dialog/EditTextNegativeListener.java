/*
 * Negative-button handler for GroupedCodeDialog that reports the field text, passed through
 * AppUtil.removeSpaces, to the negative callback.
 */
package com.renrolin.android.dialog;

import android.content.DialogInterface;
import android.widget.EditText;
import com.renrolin.android.util.AppUtil;

class EditTextNegativeListener implements DialogInterface.OnClickListener { //NO_UCD
	private final EditTextCallback callback;
	private final EditText editText;

	EditTextNegativeListener(EditTextCallback callback, EditText editText) {
		this.callback = callback;
		this.editText = editText;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Without a callback the button only cancels the dialog and the text is not read.
		if (callback != null) {
			String text = AppUtil.removeSpaces(editText.getText().toString());
			callback.onText(dialog, text);
		} else {
			dialog.cancel();
		}
	}
}
