/*
 * Reload-button handler for the About dialog: it cancels the dialog, then calls
 * AppUtil.showListRetryDialog with a null second argument and 1; DismissAndReloadListener is
 * identical except that it passes 2.
 */
package com.renrolin.android.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import com.renrolin.android.util.AppUtil;

class DismissAndRefreshListener implements View.OnClickListener { //NO_UCD
    private final AlertDialog dialog;
    private final Activity activity;

    DismissAndRefreshListener(AlertDialog dialog, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        dialog.cancel();
        AppUtil.showListRetryDialog(activity, null, 1);
    }
}
