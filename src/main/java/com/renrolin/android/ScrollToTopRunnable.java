/*
 * Scrolls the given scroll view to its top; as a Runnable it can be posted so the scroll happens
 * after pending layout, when the content height is known.
 */
package com.renrolin.android;

import android.view.View;
import android.widget.ScrollView;

class ScrollToTopRunnable implements Runnable {

    private final ScrollView scrollView;
    final AnlzActivity activity;

    ScrollToTopRunnable(AnlzActivity activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.fullScroll(View.FOCUS_UP);
    }
}
