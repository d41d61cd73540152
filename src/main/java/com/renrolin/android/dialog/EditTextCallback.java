/*
 * Receives the dialog and the edited text after a grouped-code dialog button is pressed.
 */
package com.renrolin.android.dialog;

import android.content.DialogInterface;

public interface EditTextCallback {
	public void onText(DialogInterface dialog, String text);
}
