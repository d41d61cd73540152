/*
 * Makes the favorites list visible again; RestoreScrollRunnable runs it after asking for the saved
 * favorite to be scrolled into place.
 */
package com.renrolin.android;

import android.widget.ListView;

import com.renrolin.android.util.AppUtil;

class ListRevealRunnable implements Runnable {

    private final ListView listView;

    ListRevealRunnable(RestoreScrollRunnable _owner, ListView _listView) {
        this.listView = _listView;
    }

    public void run() {
        AppUtil.showViewVisible(this.listView);
    }
}
