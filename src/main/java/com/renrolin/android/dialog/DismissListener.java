/*
 * Button handler that only cancels the dialog it was clicked in, whichever button it is attached
 * to.
 */
package com.renrolin.android.dialog;

import android.content.DialogInterface;

/**
 * 取消对话框
 *
 */
class DismissListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
    }
}
