/*
 * Saves a tapped group and its row offset as the archives target, then returns false so the list
 * still expands or collapses the group.
 */
package com.renrolin.android;

import android.view.View;
import android.widget.ExpandableListView;

class GroupClickListener implements ExpandableListView.OnGroupClickListener {

	private final ExpandableListView listView;
	final ArchiveTab owner;

	GroupClickListener(ArchiveTab owner, ExpandableListView listView) {
		this.owner = owner;
		this.listView = listView;
	}

    @Override
	public boolean onGroupClick(ExpandableListView expandableListView, View v, int groupPosition, long id) {
		owner.saveGroupPosition(listView, this.owner.adapter, groupPosition);
        // return false -> the pending group expand / collapse must happen, too
		return false;
    }
}
