/*
 * Restores the archive list's expanded groups and scroll position, then makes the list visible
 * through a posted ExpandableListShowRunnable. A given selection is both scrolled to and saved as
 * the new archives target. With no selection, the saved target is used.
 */
package com.renrolin.android;

import android.widget.ExpandableListView;

import com.renrolin.android.storage.AppPreferences;
import com.renrolin.android.storage.FavoriteLink;

/**
 * Background task for archives build.
 */
class ExpandableListRefresher implements Runnable {
    final MainActivity activity;
    private final ExpandableListView listView;
    private final ArchiveAdapter adapter;
    private final FavoriteLink selection;

    ExpandableListRefresher(MainActivity activity, ExpandableListView listView, ArchiveAdapter adapter, FavoriteLink selection) {
        this.activity = activity;
        this.listView = listView;
        this.adapter = adapter;
        this.selection = selection;
    }

    @Override
    public void run() {
        // Expanded groups are restored before the position, so restorePosition sees the list with
        // those groups already open.
        activity.archivesTab.restoreExpandedGroups(listView, adapter);
        AppPreferences prefs = AppPreferences.getInstance(activity);
        if (selection == null) {
            activity.archivesTab.restorePosition(listView, adapter, prefs.getArchivesTarget(), true);
        } else {
            activity.archivesTab.restorePosition(listView, adapter, selection, true);
            prefs.setArchivesTarget(selection);
        }
        listView.post(new ExpandableListShowRunnable(this, listView));
    }
}
