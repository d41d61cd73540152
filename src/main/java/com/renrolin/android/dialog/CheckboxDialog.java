/*
 * Builds a titled AlertDialog around the checkbox_dialog layout, showing a label next to a
 * checkbox. The type argument picks the buttons, and each button listener keeps the inflated view
 * so it can read the checkbox state at click time.
 */
package com.renrolin.android.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import com.renrolin.android.R;
import com.renrolin.android.util.AppUtil;
import com.renrolin.android.util.ViewFinder;

public class CheckboxDialog {
	public static AlertDialog create(Activity activity, String title, String label, int type,
			CheckboxCallback positiveCallback, CheckboxCallback negativeCallback) {

		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setTitle(title);

		View view = AppUtil.inflateLayout(activity, R.layout.checkbox_dialog);
		TextView viewLabel = ViewFinder.findTextView(view, R.id.checkbox_dialog_label);
		viewLabel.setText(label);

		alert.setView(view);
		// Type 0 gives one close button driven by positiveCallback; type 1 gives positive and
		// negative buttons; any other value adds no buttons and ignores both callbacks.
		if (type == 0) {
			alert.setPositiveButton(R.string.checkbox_dialog_close, new CheckboxConfirmListener(positiveCallback,
					view));
		} else if (type == 1) {
			alert.setPositiveButton(R.string.checkbox_dialog_positive_button,
					new CheckboxPrimaryListener(view, positiveCallback));
			alert.setNegativeButton(R.string.checkbox_dialog_negative_button,
					new CheckboxNegativeListener(negativeCallback, view));
		}

		return alert.create();
	}
}
