package com.renrolin.android;

import android.content.DialogInterface;

/**
 * Closes the dialog and reloads archives and favorites with no selection restored.
 */
final class ResetClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ResetClickListener(final MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
        this.activity.refreshArchives(null);
        this.activity.refreshFavorites(null);
    }
}
