/*
 * Click handler for a status alert: any button cancels the dialog, then clears both the group and
 * the child info on the activity by passing null.
 */
package com.renrolin.android;

import android.content.DialogInterface;

class AccountDialogListener implements DialogInterface.OnClickListener {

	private final MainActivity activity;
	final ArchiveAdapter owner;

	AccountDialogListener(ArchiveAdapter owner, MainActivity activity) {
		this.owner = owner;
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		activity.showGroupInfo(null);
		activity.showChildInfo(null);
	}
}
