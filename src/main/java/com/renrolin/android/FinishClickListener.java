/*
 * Finishes SearchActivity when the view is clicked; the view argument is not used.
 */
package com.renrolin.android;

import android.view.View;

/**
 * Listener finishing the activity.
 */
class FinishClickListener implements View.OnClickListener {
    final SearchActivity activity;

    FinishClickListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
