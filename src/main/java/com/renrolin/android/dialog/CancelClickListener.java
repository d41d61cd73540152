/*
 * Dialog button handler that cancels the dialog it was clicked in, whichever button fired.
 */
package com.renrolin.android.dialog;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener { //NO_UCD
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
