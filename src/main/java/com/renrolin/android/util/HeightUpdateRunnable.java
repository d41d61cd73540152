/*
 * Applies a height reported by WebViewHeightBridge to the WebView's layout and requests a new
 * layout pass.
 */
package com.renrolin.android.util;

class HeightUpdateRunnable implements Runnable {

    final WebViewHeightBridge bridge;

    private final int height;

    HeightUpdateRunnable(WebViewHeightBridge bridge, int height) {
        this.bridge = bridge;
        this.height = height;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Scales the height and rounds it to the nearest pixel, e.g. height 101 at scale 1.5 gives
        // (int)(0.5 + 151.5) = 152.
        this.bridge.webView.getLayoutParams().height = (int)(0.5f + (float)this.height * this.bridge.webView.getScale());
        this.bridge.webView.requestLayout();
    }
}
