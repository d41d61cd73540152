/*
 * Runnable that LayoutCheckHandler posts after CHECK_FINISHED to scroll the output ScrollView to
 * its end.
 */
package com.renrolin.android;

import android.widget.ScrollView;

class ScrollToBottomTask implements Runnable {

    private final ScrollView scrollView;

    ScrollToBottomTask(LayoutCheckHandler _owner, ScrollView _scrollView) {
        this.scrollView = _scrollView;
    }

    public void run() {
        this.scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }
}
