/*
 * Close-button handler for InfoDialog that cancels the dialog whatever button index it receives.
 */
package com.renrolin.android.dialog;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener { //NO_UCD
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
