/*
 * Button handler for the dialog ActivationResponseHandler shows when the response body does not
 * parse to a map. Clicking closes it and reopens the retry dialog with the same serial and mode.
 */
package com.renrolin.android.util;

import android.app.Activity;
import android.content.DialogInterface;

class ResponseErrorRetryListener implements DialogInterface.OnClickListener {

    final ActivationResponseHandler responseHandler;

    private final Activity activity;

    private final String serial;

    private final int mode;

    ResponseErrorRetryListener(ActivationResponseHandler responseHandler, Activity activity, String serial, int mode) {
        this.responseHandler = responseHandler;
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
