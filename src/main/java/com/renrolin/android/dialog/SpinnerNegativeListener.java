/*
 * Negative-button handler for SpinnerDialog that reports the spinner's selected position to the
 * negative callback, so a cancel can still carry the choice.
 */
package com.renrolin.android.dialog;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;
import com.renrolin.android.R;
import com.renrolin.android.util.ViewFinder;

class SpinnerNegativeListener implements DialogInterface.OnClickListener { //NO_UCD
	private final SpinnerCallback callback;
	private final View view;

	SpinnerNegativeListener(SpinnerCallback callback, View view) {
		this.callback = callback;
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// A null negative callback turns the button into a plain cancel without reading the
		// spinner.
		if (callback != null) {
			Spinner spinner = ViewFinder.findSpinner(view, R.id.spinner_dialog_spinner);
			int selected = spinner.getSelectedItemPosition();
			callback.onSelect(dialog, selected);
		} else {
			dialog.cancel();
		}
	}
}
