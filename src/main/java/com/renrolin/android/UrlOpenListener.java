/*
 * Dialog button handler that copies the URL to the clipboard. It shows the url_copied toast only
 * when AppUtil.copyToClipboard reports success, and it does not cancel the dialog.
 */
package com.renrolin.android;

import android.content.DialogInterface;

import com.renrolin.android.util.AppUtil;

/**
 * Listener copying the URL from the QR result dialog.
 */
class UrlOpenListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    private final String url;

    UrlOpenListener(MainActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        if (AppUtil.copyToClipboard(activity, url)) {
            AppUtil.toastResource(activity, R.string.url_copied);
        }
    }
}
