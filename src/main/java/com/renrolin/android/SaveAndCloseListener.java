/*
 * Hides the soft keyboard through the clicked view, then finishes the owning CcltActivity.
 */
package com.renrolin.android;

import android.view.View;

import com.renrolin.android.util.AppUtil;

class SaveAndCloseListener implements View.OnClickListener {

    final CcltActivity activity;

    SaveAndCloseListener(CcltActivity _activity) {
        this.activity = _activity;
    }

    @Override
    public void onClick(View v) {
        AppUtil.hideKeyboard(v);
        activity.finish();
    }
}
