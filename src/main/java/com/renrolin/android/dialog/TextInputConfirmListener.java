/*
 * Positive-button handler for TextInputDialog: it reads the text field from the held layout when
 * clicked, trims surrounding whitespace and passes the result to the callback, which must be
 * non-null.
 */
package com.renrolin.android.dialog;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import com.renrolin.android.R;
import com.renrolin.android.util.ViewFinder;

class TextInputConfirmListener implements DialogInterface.OnClickListener { //NO_UCD
	private final TextInputCallback callback;
	private final View view;

	TextInputConfirmListener(View view, TextInputCallback callback) {
		this.view = view;
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		EditText editText = ViewFinder.findEditText(view, R.id.text_input_field);
		String text = editText.getText().toString().trim();
		callback.onText(dialog, text);
	}
}
