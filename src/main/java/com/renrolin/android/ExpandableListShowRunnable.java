/*
 * Final step of ExpandableListRefresher. It is posted to the list view, so AppUtil.showViewVisible
 * runs on the view's thread after the expansion and position have been restored.
 */
package com.renrolin.android;

import android.widget.ExpandableListView;

import com.renrolin.android.util.AppUtil;

/**
 * Runnable that makes expandable list view visible.
 */
class ExpandableListShowRunnable implements Runnable {
    final ExpandableListRefresher parent;
    private final ExpandableListView listView;

    ExpandableListShowRunnable(ExpandableListRefresher parent, ExpandableListView listView) {
        this.parent = parent;
        this.listView = listView;
    }

    @Override
    public void run() {
        AppUtil.showViewVisible(listView);
    }
}
