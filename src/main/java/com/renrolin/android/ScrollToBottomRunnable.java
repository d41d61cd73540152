/*
 * Scrolls the ScrollView it was given to its bottom with fullScroll(FOCUS_DOWN), which also moves
 * focus toward the bottom.
 */
package com.renrolin.android;

import android.widget.ScrollView;

class ScrollToBottomRunnable implements Runnable {

    private final ScrollView scrollView;

    ScrollToBottomRunnable(CcltActivity _activity, ScrollView _scrollView) {
        this.scrollView = _scrollView;
    }

    @Override
    public void run() {
        this.scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }
}
