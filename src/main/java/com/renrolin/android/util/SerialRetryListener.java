/*
 * Button handler for the dialog LicenseCodeCallback shows when the entered serial is empty.
 * Clicking closes it and passes that serial and the mode to AppUtil.showListRetryDialog.
 */
package com.renrolin.android.util;

import android.app.Activity;
import android.content.DialogInterface;

class SerialRetryListener implements DialogInterface.OnClickListener {

    final LicenseCodeCallback callback;

    private final Activity activity;

    private final String serial;

    private final int mode;

    SerialRetryListener(LicenseCodeCallback callback, Activity activity, String serial, int mode) {
        this.callback = callback;
        this.activity = activity;
        this.serial = serial;
        this.mode = mode;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        AppUtil.showListRetryDialog(this.activity, this.serial, this.mode);
    }
}
