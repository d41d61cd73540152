package com.renrolin.android;

import android.content.DialogInterface;

import com.renrolin.android.util.AppUtil;

/**
 * Cancels the dialog and opens the main screen.
 */
class CancelDialogListener implements DialogInterface.OnClickListener {
	/**
	 * The parent activity.
	 */
	final AnlzActivity activity;

	/**
	 * The value passed to the main screen.
	 */
	private final String message;

	/**
	 * Creates a new dialog listener.
	 * 
	 * @param activity The parent activity.
	 * @param message The value passed to the main screen.
	 */
	CancelDialogListener(final AnlzActivity activity, final String message) {
		super();
		this.activity = activity;
		this.message = message;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// The dialog is cancelled before the main screen opens and receives message.
		dialog.cancel();
		
        AppUtil.openMain(activity, message);	
	}
}
