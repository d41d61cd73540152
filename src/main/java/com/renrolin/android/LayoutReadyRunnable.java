/*
 * Last step of the restore chain: makes the archives list visible again after RestoreStateRunnable
 * has restored its groups and position.
 */
package com.renrolin.android;

import android.widget.ExpandableListView;

import com.renrolin.android.util.AppUtil;

class LayoutReadyRunnable implements Runnable {

	private final ExpandableListView listView;
	final RestoreStateRunnable owner;

	LayoutReadyRunnable(RestoreStateRunnable owner, ExpandableListView listView) {
		this.owner = owner;
		this.listView = listView;
	}

	@Override
	public void run() {
		AppUtil.showViewVisible(listView);
	}
}
