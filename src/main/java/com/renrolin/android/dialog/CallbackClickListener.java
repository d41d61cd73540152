/*
 * Button handler that passes the click to an optional DialogCallback, and cancels the dialog
 * itself when no callback was supplied.
 */
package com.renrolin.android.dialog;

import android.content.DialogInterface;

/**
 * 取消 or 确认
 *
 */
@SuppressWarnings("WeakerAccess")
class CallbackClickListener implements DialogInterface.OnClickListener {
    /**
     * 构造
     *
     * @param callback callback
     */
    CallbackClickListener(final DialogCallback callback) {
        this.callback = callback;
    }

    @SuppressWarnings("FieldCanBeLocal")
    private final DialogCallback callback;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (null == callback) {
            dialog.cancel();
        } else {
            // With a callback present the dialog is not cancelled here; onAccept receives it
            // instead.
            callback.onAccept(dialog);
        }
    }
}
