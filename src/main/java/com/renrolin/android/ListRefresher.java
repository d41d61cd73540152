/*
 * Scrolls the favorites list to a target and then makes it visible through a posted
 * ListShowRunnable. A given selection is scrolled to and saved as the favorites target. With none,
 * the previously saved target is used instead.
 */
package com.renrolin.android;

import android.widget.ListView;

import com.renrolin.android.storage.AppPreferences;
import com.renrolin.android.storage.FavoriteLink;

/**
 * Background task for favorites build.
 */
class ListRefresher implements Runnable {
    final MainActivity activity;
    private final FavoriteLink selection;
    private final ListView listView;
    private final FavoritesAdapter adapter;

    ListRefresher(MainActivity activity, FavoriteLink selection, ListView listView, FavoritesAdapter adapter) {
        this.activity = activity;
        this.selection = selection;
        this.listView = listView;
        this.adapter = adapter;
    }

    @Override
    public void run() {
        AppPreferences prefs = AppPreferences.getInstance(activity);
        if (selection == null) {
            activity.favoritesTab.scrollToFavorite(listView, adapter, prefs.getFavoritesTarget(), true);
        } else {
            activity.favoritesTab.scrollToFavorite(listView, adapter, selection, true);
            prefs.setFavoritesTarget(selection);
        }
        listView.post(new ListShowRunnable(this, listView));
    }
}
