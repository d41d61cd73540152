/*
 * On a tap in the favorites list, records the tapped row as the position to restore, then opens
 * that favorite through the factory's adapter.
 */
package com.renrolin.android;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

class FavoriteItemClickListener implements AdapterView.OnItemClickListener {

    final FavoritesTabFactory owner;

    private final ListView listView;

    FavoriteItemClickListener(FavoritesTabFactory _owner, ListView _listView) {
        this.owner = _owner;
        this.listView = _listView;
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int pos, long id) {
        // Saving comes first, so the position is stored before the favorite is opened.
        owner.saveItemPosition(this.listView, owner.adapter, pos);
        owner.adapter.openFavorite(pos);
    }
}
