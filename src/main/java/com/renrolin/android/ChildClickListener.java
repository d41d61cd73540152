/*
 * Handles a tap on an archive entry. It first saves the entry and its row offset as the archives
 * target, then opens it through the adapter, and returns true so the click counts as handled.
 */
package com.renrolin.android;

import android.view.View;
import android.widget.ExpandableListView;

class ChildClickListener implements ExpandableListView.OnChildClickListener {

	private final ExpandableListView listView;
	final ArchiveTab owner;

	ChildClickListener(ArchiveTab owner, ExpandableListView listView) {
		this.owner = owner;
		this.listView = listView;
	}

    @Override
	public boolean onChildClick(ExpandableListView expandableListView, View v, int groupPosition, int childPosition, long id) {
		owner.saveChildPosition(listView, this.owner.adapter, groupPosition, childPosition);
		this.owner.adapter.openChild(groupPosition, childPosition);
		// return true -> the click is handled here
		return true;
    }
}
