/*
 * Receives the dialog and the entered text when a text input dialog button is pressed.
 */
package com.renrolin.android.dialog;

import android.content.DialogInterface;

public interface TextInputCallback {
	public void onText(DialogInterface dialog, String text);
}
