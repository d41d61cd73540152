package com.renrolin.android.dialog;

import android.content.DialogInterface;

/**
 * DialogCallback
 *
 */
@SuppressWarnings("WeakerAccess")
public interface DialogCallback {
    /**
     * 确认
     *
     * @param dialog AlertDialog
     */
    @SuppressWarnings("unused")
    void onAccept(DialogInterface dialog);
}
