/*
 * Scrolls the list so a restored group row lands at its flat position. When the saved offset (end)
 * is 0, or the saved orientation (start) differs from the current one, the 52dp row is centred:
 * (height − row) / 2, floored at 0. Otherwise the row is placed at the saved top offset, so a
 * group saved in the same orientation returns to the same pixel row.
 */
package com.renrolin.android;

import android.widget.ExpandableListView;

import com.renrolin.android.storage.FavoriteLink;
import com.renrolin.android.util.AppUtil;

class GroupScrollRunnable implements Runnable {

	private final FavoriteLink position;
	private final ExpandableListView listView;
	private final int flatPosition;
	final ArchiveTab owner;

	GroupScrollRunnable(ArchiveTab owner, FavoriteLink position, ExpandableListView listView, int flatPosition) {
		this.owner = owner;
		this.position = position;
		this.listView = listView;
		this.flatPosition = flatPosition;
	}

	@Override
	public void run() {
		if (position.getEnd() == 0 || position.getStart() != AppUtil.getOrientation(this.owner.getActivity())) {
			// scroll into the middle of the list
			listView.setSelectionFromTop(flatPosition, Math.max(0, (listView.getHeight() - AppUtil.dpToPx(this.owner.getActivity(), 52)) / 2));
		} else {
			// scroll to the destination
			listView.setSelectionFromTop(flatPosition, position.getEnd());
		}
	}
}
