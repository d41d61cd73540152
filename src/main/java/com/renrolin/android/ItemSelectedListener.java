/*
 * Saves the list's current selection as the archives target, the same way a click does. The flat
 * list position is unpacked into a group index, or a group and child index, and passed to the
 * matching ArchiveTab save method. Other packed types are ignored, and losing the selection saves
 * nothing.
 */
package com.renrolin.android;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

class ItemSelectedListener implements AdapterView.OnItemSelectedListener {

	private final ExpandableListView listView;
	final ArchiveTab owner;

	ItemSelectedListener(ArchiveTab owner, ExpandableListView listView) {
		this.owner = owner;
		this.listView = listView;
	}

    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        // The flat position counts the visible rows of expanded groups, so it has to be converted
        // before the adapter's indexes can be used.
        long packedPosition = listView.getExpandableListPosition(position);
        int itemType = ExpandableListView.getPackedPositionType(packedPosition);
        if (itemType == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
            int groupIndex = ExpandableListView.getPackedPositionGroup(packedPosition);
            owner.saveGroupPosition(listView, this.owner.adapter, groupIndex);
        } else if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            int groupIndex = ExpandableListView.getPackedPositionGroup(packedPosition);
            int childIndex = ExpandableListView.getPackedPositionChild(packedPosition);
            owner.saveChildPosition(listView, this.owner.adapter, groupIndex, childIndex);
        }
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
    }
}
