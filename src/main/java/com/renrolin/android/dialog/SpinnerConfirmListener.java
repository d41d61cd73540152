/*
 * Positive-button handler for SpinnerDialog: it reads the spinner's selected position from the
 * held layout at click time and gives it to the callback, which must be non-null.
 */
package com.renrolin.android.dialog;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;
import com.renrolin.android.R;
import com.renrolin.android.util.ViewFinder;

class SpinnerConfirmListener implements DialogInterface.OnClickListener { //NO_UCD
	private final SpinnerCallback callback;
	private final View view;

	SpinnerConfirmListener(View view, SpinnerCallback callback) {
		this.view = view;
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Spinner spinner = ViewFinder.findSpinner(view, R.id.spinner_dialog_spinner);
		int selected = spinner.getSelectedItemPosition();
		callback.onSelect(dialog, selected);
	}
}
