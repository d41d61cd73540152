/*
 * When run, makes the layout it was built with visible by calling AppUtil.showViewVisible; nothing
 * else changes.
 */
package com.renrolin.android;

import android.widget.LinearLayout;

import com.renrolin.android.util.AppUtil;

/**
 * Runnable that makes the layout visible.
 */
class LayoutHideRunnable implements Runnable {
    final SearchActivity activity;
    private final LinearLayout layout;

    LayoutHideRunnable(SearchActivity activity, LinearLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public void run() {
        AppUtil.showViewVisible(layout);
    }
}
