/*
 * Click handler that finishes the given HtmActivity each time the bound view is tapped.
 */
package com.renrolin.android;

import android.view.View;

final class FinishOnClickListener2 implements View.OnClickListener {
    final HtmActivity activity;

    FinishOnClickListener2(final HtmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
