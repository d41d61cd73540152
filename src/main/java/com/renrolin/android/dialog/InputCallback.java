/*
 * Receives the dialog, a selected favorite position or -1, and the entered text.
 */
package com.renrolin.android.dialog;

import android.content.DialogInterface;

public interface InputCallback {
    public void onInput(DialogInterface dialog, int favorite, String input);
}
