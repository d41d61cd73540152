/*
 * Receives the dialog and the spinner's selected position when a spinner dialog button is pressed.
 */
package com.renrolin.android.dialog;

import android.content.DialogInterface;

public interface SpinnerCallback {
	public void onSelect(DialogInterface dialog, int selected);
}
