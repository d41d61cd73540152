/*
 * Receives page heights from JavaScript through heightConfirmed and posts a HeightUpdateRunnable
 * only when the height changes, so the resize runs on the WebView's own thread.
 */
package com.renrolin.android.util;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

class WebViewHeightBridge {

    WebView webView;

    /**
     * Starts at 0, so a first report of 0 causes no resize.
     */
    private int lastHeight;

    public WebViewHeightBridge(WebView webView) {
        this.webView = null;
        this.lastHeight = 0;
        this.webView = webView;
    }

    @JavascriptInterface
    public void heightConfirmed(int height) {
        if(height != this.lastHeight) {
            this.webView.post(new HeightUpdateRunnable(this, height));
        }
        this.lastHeight = height;
    }
}
