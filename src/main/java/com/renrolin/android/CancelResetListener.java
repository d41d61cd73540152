/*
 * Dialog button handler that cancels the dialog and then refreshes the archives and favorites
 * lists, passing null as the selection to each.
 */
package com.renrolin.android;

import android.content.DialogInterface;

/**
 * Cancel listener that triggers list refresh.
 */
class CancelResetListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    CancelResetListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        activity.refreshArchives(null);
        activity.refreshFavorites(null);
    }
}
