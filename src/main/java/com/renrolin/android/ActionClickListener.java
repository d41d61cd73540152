/*
 * Forwards a click on the view it is attached to into the owning CcltActivity's saveResult, so the
 * button holds no logic itself.
 */
package com.renrolin.android;

import android.view.View;

class ActionClickListener implements View.OnClickListener {

    final CcltActivity activity;

    ActionClickListener(CcltActivity _activity) {
        this.activity = _activity;
    }

    @Override
    public void onClick(View v) {
        activity.saveResult();
    }
}
