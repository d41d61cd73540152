/*
 * After a group expands, saves the names of all groups now expanded. ArchiveTab skips this while a
 * restore is replaying.
 */
package com.renrolin.android;

import android.widget.ExpandableListView;

class GroupExpandListener implements ExpandableListView.OnGroupExpandListener {

	private final ExpandableListView listView;
	final ArchiveTab owner;

	GroupExpandListener(ArchiveTab owner, ExpandableListView listView) {
		this.owner = owner;
		this.listView = listView;
	}

    @Override
    public void onGroupExpand(int groupPosition) {
		owner.saveExpandedGroups(listView, this.owner.adapter);
    }
}
