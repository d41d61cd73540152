/*
 * Replaces the WebView's JavaScript alert with the app's own message dialog. The page stays paused
 * until that dialog's button confirms the JsResult through JsAlertConfirmListener.
 */
package com.renrolin.android;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.renrolin.android.util.AppUtil;

final class AlertWebChromeClient extends WebChromeClient {
    // Instance attributes.
    final HtmActivity activity;

    // Constructors.
    AlertWebChromeClient(final HtmActivity activity) {
        super();
        this.activity = activity;
    }
    // Overrides WebChromeClient.
    @Override
    public boolean onJsAlert(final WebView view, final String url, final String message, final JsResult result) {
        AppUtil.showMessageDialog(activity, message, new JsAlertConfirmListener(this, result));
        // Returning true tells WebView the alert is handled here, so it shows no built-in dialog
        // and waits for the result.
        return true;
    }
}
