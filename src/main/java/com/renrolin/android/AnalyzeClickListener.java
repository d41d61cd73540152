/*
 * Click handler that asks the given AnlzActivity to share its analysis each time the bound view is
 * tapped.
 */
package com.renrolin.android;

import android.view.View;

final class AnalyzeClickListener implements View.OnClickListener {
    final AnlzActivity activity;

    AnalyzeClickListener(final AnlzActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        activity.shareAnalysis();
    }
}
