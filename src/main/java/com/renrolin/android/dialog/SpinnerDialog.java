/*
 * Builds a titled dialog with a label and a spinner filled from the given items, with title, label
 * and prompt passed as resource ids. Both buttons read the spinner at click time through listeners
 * that keep the inflated view.
 */
package com.renrolin.android.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import com.renrolin.android.R;
import com.renrolin.android.util.AppUtil;
import com.renrolin.android.util.ViewFinder;

public class SpinnerDialog {
	public static AlertDialog create(Activity activity, int title, int label, int prompt,
			String[] items, int selected, SpinnerCallback positiveCallback,
			SpinnerCallback negativeCallback) {

		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setTitle(title);

		View view = AppUtil.inflateLayout(activity, R.layout.spinner_dialog);

		TextView viewLabel = ViewFinder.findTextView(view, R.id.spinner_dialog_label);
		viewLabel.setText(label);

		Spinner spinner = ViewFinder.findSpinner(view, R.id.spinner_dialog_spinner);
		spinner.setPromptId(prompt);

		// The platform simple spinner layouts render each string both in the closed spinner and in
		// its drop-down list.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// -1 keeps the adapter's default selection, the first item; any other value must be a
		// valid index into items.
		if (selected != -1) {
			spinner.setSelection(selected);
		}

		alert.setView(view);
		alert.setPositiveButton(R.string.spinner_positive_button, new SpinnerConfirmListener(view,
				positiveCallback));
		alert.setNegativeButton(R.string.spinner_negative_button, new SpinnerNegativeListener(
				negativeCallback, view));

		return alert.create();
	}
}
