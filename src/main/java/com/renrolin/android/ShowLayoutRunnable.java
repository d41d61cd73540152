/*
 * Makes the LinearLayout it was given visible through AppUtil.showViewVisible, so the showing can
 * be posted to a view's queue.
 */
package com.renrolin.android;

import android.widget.LinearLayout;

import com.renrolin.android.util.AppUtil;

class ShowLayoutRunnable implements Runnable {

    private final LinearLayout layout;

    ShowLayoutRunnable(CcltActivity _activity, LinearLayout _layout) {
        this.layout = _layout;
    }

    public void run() {
        AppUtil.showViewVisible(this.layout);
    }
}
