/*
 * Handles the serial typed into a text dialog. An empty serial, or one failing
 * AppUtil.validateCheckDigit, gets a confirm dialog whose button reopens the retry dialog. A valid
 * serial is sent to AppConstants.url while a progress dialog is shown. The reply passes through
 * ActivationRequestCallback and then a Handler running ActivationResponseHandler, which closes the
 * progress dialog.
 */
package com.renrolin.android.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;

import com.renrolin.android.dialog.EditTextCallback;
import com.renrolin.common.HttpRequest;
import com.renrolin.common.StringUtils;

class LicenseCodeCallback implements EditTextCallback {

    private final Activity activity;

    private final int mode;

    LicenseCodeCallback(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override // com.renrolin.android.dialog.EditTextCallback
    public void onText(DialogInterface dialog, String serial) {
        dialog.cancel();
        // The empty check runs first, so only a nonempty serial reaches validateCheckDigit and
        // then the network.
        if(StringUtils.isEmpty(serial)) {
            AppUtil.showConfirmDialog(this.activity, 2131493115, 2131493120, new SerialRetryListener(this, this.activity, serial, this.mode));
        }
        else if(!AppUtil.validateCheckDigit(serial)) {
            AppUtil.showConfirmDialog(this.activity, 2131493115, 2131493123, new ActivationRetryListener(this, this.activity, serial, this.mode));
        }
        else {
            final ProgressDialog progressDialog = AppUtil.showProgressDialog(this.activity, null, ViewFinder.getString2(this.activity, 2131493130));
            // The Handler is built here so the asynchronous reply is handed back to this thread's
            // Looper, together with the progress dialog to cancel.
            Handler handler = new Handler(new ActivationResponseHandler(this, progressDialog, this.activity, serial, this.mode));
            String url = AppConstants.url;
            // The serial and the device identifier are joined into serialNum and deviceId
            // key=value pairs separated by &.
            HttpRequest.createDefault().fetchAsync(url, "serialNum=" + serial + "&deviceId=" + AppUtil.getDeviceIdentifier(this.activity), true, new ActivationRequestCallback(this, handler));
        }
    }
}
