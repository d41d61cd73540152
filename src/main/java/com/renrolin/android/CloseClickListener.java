/*
 * Ends the owning CcltActivity when the attached view is clicked; the click only calls finish.
 */
package com.renrolin.android;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

    final CcltActivity activity;

    CloseClickListener(CcltActivity _activity) {
        this.activity = _activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
