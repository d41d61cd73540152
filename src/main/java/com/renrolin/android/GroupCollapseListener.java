/*
 * After a group collapses, saves the names of all groups still expanded. ArchiveTab skips this
 * while a restore is replaying.
 */
package com.renrolin.android;

import android.widget.ExpandableListView;

class GroupCollapseListener implements ExpandableListView.OnGroupCollapseListener {

	private final ExpandableListView listView;
	final ArchiveTab owner;

	GroupCollapseListener(ArchiveTab owner, ExpandableListView listView) {
		this.owner = owner;
		this.listView = listView;
	}

    @Override
	public void onGroupCollapse(int groupPosition) {
		owner.saveExpandedGroups(listView, this.owner.adapter);
    }
}
