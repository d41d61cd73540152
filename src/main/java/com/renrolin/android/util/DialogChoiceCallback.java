/*
 * Text-entry dialog callback that ignores the entered text and closes the dialog. It then acts on
 * the choice fixed at construction: 1 shows the about screen and 2 shows the default alert.
 */
package com.renrolin.android.util;

import android.app.Activity;
import android.content.DialogInterface;

import com.renrolin.android.dialog.EditTextCallback;

class DialogChoiceCallback implements EditTextCallback {

    private final int choice;

    private final Activity activity;

    DialogChoiceCallback(int choice, Activity activity) {
        this.choice = choice;
        this.activity = activity;
    }

    @Override // com.renrolin.android.dialog.EditTextCallback
    public void onText(DialogInterface dialog, String text) {
        dialog.cancel();
        // Any value other than 1 or 2 falls through the switch, so the dialog is only closed.
        switch(this.choice) {
            case 1:
                AppUtil.showAbout(this.activity);
                break;
            case 2:
                AppUtil.showDefaultAlert(this.activity);
                break;
        }
    }
}
