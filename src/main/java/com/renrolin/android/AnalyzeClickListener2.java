/*
 * Handles a click on the analyze screen by passing its activity to AppUtil.checkAndShowDialog; the
 * clicked view itself is ignored.
 */
package com.renrolin.android;

import android.view.View;

import com.renrolin.android.util.AppUtil;

/**
 * Click listener of the analyze screen.
 */
class AnalyzeClickListener2 implements View.OnClickListener {
    final AnlzActivity activity;

    AnalyzeClickListener2(AnlzActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AppUtil.checkAndShowDialog(activity);
    }
}
