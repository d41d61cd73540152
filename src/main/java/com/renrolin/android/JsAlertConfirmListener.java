/*
 * Button of the in-app alert dialog. It closes the dialog and confirms the JsResult, so the
 * WebView resumes the paused page script.
 */
package com.renrolin.android;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsAlertConfirmListener implements DialogInterface.OnClickListener {
    // Instance attributes.
    private final JsResult result;

    // Constructors.
    JsAlertConfirmListener(final AlertWebChromeClient alertClient, final JsResult result) {
        this.result = result;
    }
    // Overrides DialogInterface.OnClickListener.
    @Override
    public void onClick(final DialogInterface dialog, final int whichButton) {
        dialog.cancel();
        // Until the JsResult is confirmed or cancelled, the WebView keeps waiting on the alert.
        result.confirm();
    }
}
