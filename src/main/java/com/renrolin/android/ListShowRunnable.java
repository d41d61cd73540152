/*
 * Last step of ListRefresher. It is posted to the favorites list view, so the list becomes visible
 * only after the scroll position was set.
 */
package com.renrolin.android;

import android.widget.ListView;

import com.renrolin.android.util.AppUtil;

/**
 * Runnable that makes list view visible.
 */
class ListShowRunnable implements Runnable {
    final ListRefresher parent;
    private final ListView listView;

    ListShowRunnable(ListRefresher parent, ListView listView) {
        this.parent = parent;
        this.listView = listView;
    }

    @Override
    public void run() {
        AppUtil.showViewVisible(listView);
    }
}
