package com.renrolin.android;

import android.content.DialogInterface;

/**
 * Closes the status alert, then reloads archives and favorites with no selection to restore.
 */
final class CancelRefreshListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;

    CancelRefreshListener(final FavoritesAdapter host, final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
        this.activity.refreshArchives(null);
        this.activity.refreshFavorites(null);
    }
}
