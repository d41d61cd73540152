/*
 * Positive-button handler for GroupedCodeDialog: it reads the code field, which shows digits
 * grouped by spaces, passes the text through AppUtil.removeSpaces and hands it to the callback,
 * which must be non-null.
 */
package com.renrolin.android.dialog;

import android.content.DialogInterface;
import android.widget.EditText;
import com.renrolin.android.util.AppUtil;

class EditTextConfirmListener implements DialogInterface.OnClickListener { //NO_UCD
	private final EditTextCallback callback;
	private final EditText editText;

	EditTextConfirmListener(EditText editText, EditTextCallback callback) {
		this.editText = editText;
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String text = AppUtil.removeSpaces(editText.getText().toString());
		callback.onText(dialog, text);
	}
}
