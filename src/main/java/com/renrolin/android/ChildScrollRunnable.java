/*
 * Scrolls the list so a restored entry lands at its flat position. With no saved offset (end is
 * 0), or a saved orientation (start) that differs from the current one, a 52dp row is centred in
 * the list height. For example, a height of 800px and a row of 104px gives a top of 348; Math.max
 * keeps the top at 0 or more for short lists. Otherwise the row is placed at the saved top offset.
 */
package com.renrolin.android;

import android.widget.ExpandableListView;

import com.renrolin.android.storage.FavoriteLink;
import com.renrolin.android.util.AppUtil;

class ChildScrollRunnable implements Runnable {

	private final FavoriteLink position;
	private final ExpandableListView listView;
	private final int flatPosition;
	final ArchiveTab owner;

	ChildScrollRunnable(ArchiveTab owner, FavoriteLink position, ExpandableListView listView, int flatPosition) {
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
