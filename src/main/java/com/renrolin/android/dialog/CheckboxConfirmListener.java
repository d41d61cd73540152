/*
 * Single close-button handler for CheckboxDialog type 0: on click it finds the checkbox in the
 * held layout and reports its checked state to the callback.
 */
package com.renrolin.android.dialog;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import com.renrolin.android.R;
import com.renrolin.android.util.ViewFinder;

class CheckboxConfirmListener implements DialogInterface.OnClickListener { //NO_UCD
	private final CheckboxCallback callback;
	private final View view;

	CheckboxConfirmListener(CheckboxCallback callback, View view) {
		this.callback = callback;
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// With no callback the click just cancels the dialog, so a type 0 dialog works without a
		// positive callback.
		if (callback != null) {
			CheckBox check = ViewFinder.findCheckBox(view, R.id.checkbox_dialog_checkbox);
			boolean checked = check.isChecked();
			callback.onChecked(dialog, checked);
		} else {
			dialog.cancel();
		}
	}
}
