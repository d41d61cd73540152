/*
 * Replays the saved list state in order. Expanded groups come first, so a restored entry has a
 * flat position. Then the saved target is restored, and last the list is revealed through
 * LayoutReadyRunnable. When the flag is true, both the scroll and the reveal are posted, and queue
 * order shows the list only after the scroll has run.
 */
package com.renrolin.android;

import android.widget.ExpandableListView;

import com.renrolin.android.storage.AppPreferences;

class RestoreStateRunnable implements Runnable {

	private final MainActivity activity;
	private final ExpandableListView listView;
	private final boolean expanded;
	final ArchiveTab owner;

	RestoreStateRunnable(ArchiveTab owner, ExpandableListView listView, MainActivity activity, boolean expanded) {
		this.owner = owner;
		this.listView = listView;
		this.activity = activity;
		this.expanded = expanded;
	}

	@Override
	public void run() {
		owner.restoreExpandedGroups(listView, owner.adapter);
		final AppPreferences preferences = AppPreferences.getInstance(activity);
		owner.restorePosition(listView, owner.adapter, preferences.getArchivesTarget(), expanded);
		Runnable runnable = new LayoutReadyRunnable(this, listView);
		if (expanded) {
			listView.post(runnable);
		} else {
			runnable.run();
		}
	}
}
