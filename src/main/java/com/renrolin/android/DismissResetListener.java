package com.renrolin.android;

import android.content.DialogInterface;

/**
 * Dialog listener that cancels the dialog and refreshes both lists.
 */
class DismissResetListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    DismissResetListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Closes the dialog and reloads both lists, passing null as the selection to each.
        dialog.cancel();
        activity.refreshArchives(null);
        activity.refreshFavorites(null);
    }
}
