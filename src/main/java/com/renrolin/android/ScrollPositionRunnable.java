/*
 * Places one favorites row on screen, at its saved pixel offset or centred in the list.
 */
package com.renrolin.android;

import android.widget.ListView;

import com.renrolin.android.storage.FavoriteLink;
import com.renrolin.android.util.AppUtil;

class ScrollPositionRunnable implements Runnable {

    final FavoritesTabFactory owner;

    private final FavoriteLink favorite;

    private final ListView listView;

    private final int position;

    ScrollPositionRunnable(FavoritesTabFactory _owner, FavoriteLink _favorite, ListView _listView, int _position) {
        this.owner = _owner;
        this.favorite = _favorite;
        this.listView = _listView;
        this.position = _position;
    }

    @Override
    public void run() {
        // The stored offset is reused only when it is nonzero and was saved in the current
        // orientation; otherwise the row is centred.
        if (this.favorite.getEnd() != 0 && this.favorite.getStart() == AppUtil.getOrientation(owner.getActivity())) {
            this.listView.setSelectionFromTop(this.position, this.favorite.getEnd());
        } else {
            // Example: with a 900px list and 52dp = 156px at 3x density, y = (900 - 156) / 2 =
            // 372; lists shorter than a row clamp to 0.
            int y = Math.max(0, (listView.getHeight() - AppUtil.dpToPx(owner.getActivity(), 52)) / 2);
            this.listView.setSelectionFromTop(this.position, y);
        }//end if/else
    }
}
