/*
 * Button handler that cancels the dialog and then passes the stored activity to
 * AppUtil.restartApp.
 */
package com.renrolin.android.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import com.renrolin.android.util.AppUtil;

/**
 * 关闭对话框后重启应用
 *
 */
class ActivityExitListener implements DialogInterface.OnClickListener {
    /**
     * 构造
     *
     * @param activity activity
     */
    ActivityExitListener(final Activity activity) {
        this.activity = activity;
    }

    @SuppressWarnings("FieldCanBeLocal")
    private final Activity activity;

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Cancel runs first, so the dialog is gone before the activity is handed on.
        dialog.cancel();
        AppUtil.restartApp(activity);
    }
}
