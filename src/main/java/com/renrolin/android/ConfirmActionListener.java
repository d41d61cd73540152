/*
 * Dialog button handler that dismisses the dialog and then opens the main screen with the message
 * it was built with, through AppUtil.openMain.
 */
package com.renrolin.android;

import android.content.DialogInterface;

import com.renrolin.android.util.AppUtil;

class ConfirmActionListener implements DialogInterface.OnClickListener {

    final CcltActivity activity;

    private final String message;

    ConfirmActionListener(CcltActivity _activity, String _message) {
        this.activity = _activity;
        this.message = _message;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        AppUtil.openMain(activity, this.message);
    }
}
