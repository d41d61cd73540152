/*
 * Check-button handler from the About dialog: it cancels that dialog first, then calls
 * UpdateManager.startCheck with the activity, false and 1, so the check starts with the About
 * dialog already closed.
 */
package com.renrolin.android.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import com.renrolin.android.update.UpdateManager;

class DismissAndNavigateListener implements View.OnClickListener { //NO_UCD
	private final AlertDialog dialog;
	private final Activity activity;

	DismissAndNavigateListener(AlertDialog dialog, Activity activity) {
		this.dialog = dialog;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		dialog.cancel();
		UpdateManager.startCheck(activity, false, 1);
	}
}
