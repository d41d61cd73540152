/*
 * Restores the favorites list to its saved target, then reveals it. It reads the FavoriteLink from
 * AppPreferences, passes it to scrollToFavorite and schedules ListRevealRunnable. With doDelay,
 * the scroll is posted before the reveal, so the queue runs the reveal after the scroll.
 */
package com.renrolin.android;

import android.widget.ListView;

import com.renrolin.android.storage.AppPreferences;

class RestoreScrollRunnable implements Runnable {

    final FavoritesTabFactory owner;

    private final MainActivity activity;

    private final ListView listView;

    private final boolean doDelay;

    RestoreScrollRunnable(FavoritesTabFactory _owner, MainActivity _activity, ListView _listView, boolean _doDelay) {
        this.owner = _owner;
        this.activity = _activity;
        this.listView = _listView;
        this.doDelay = _doDelay;
    }

    public void run() {
        AppPreferences appPrefs = AppPreferences.getInstance(this.activity);
        owner.scrollToFavorite(this.listView, owner.adapter, appPrefs.getFavoritesTarget(), this.doDelay);

        Runnable revealRunnable = new ListRevealRunnable(this, this.listView);
        if (this.doDelay) {
            listView.post(revealRunnable);
        } else {
            revealRunnable.run();
        }//end if/else
    }
}
