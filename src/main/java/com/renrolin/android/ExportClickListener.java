/*
 * Forwards a click to AppUtil.checkAndShowDialog with the owning CcltActivity; the check and any
 * dialog are left to that helper.
 */
package com.renrolin.android;

import android.view.View;

import com.renrolin.android.util.AppUtil;

class ExportClickListener implements View.OnClickListener {

    final CcltActivity activity;

    ExportClickListener(CcltActivity _activity) {
        this.activity = _activity;
    }

    @Override
    public void onClick(View v) {
        AppUtil.checkAndShowDialog(activity);
    }
}
