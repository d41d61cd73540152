/*
 * Receives the dialog and the checkbox's checked state when a checkbox dialog button is pressed.
 */
package com.renrolin.android.dialog;

import android.content.DialogInterface;

public interface CheckboxCallback {
	public void onChecked(DialogInterface dialog, boolean checked);
}
