/*
 * Keeps the saved favorites target in step with selection changes by storing each newly selected
 * row, the same way a tap does.
 */
package com.renrolin.android;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

class FavoriteItemSelectListener implements AdapterView.OnItemSelectedListener {

    final FavoritesTabFactory owner;

    private final ListView listView;

    FavoriteItemSelectListener(FavoritesTabFactory _owner, ListView _listView) {
        this.owner = _owner;
        this.listView = _listView;
    }

    @Override
    public void onItemSelected(AdapterView parent, View v, int pos, long id) {
        owner.saveItemPosition(this.listView, owner.adapter, pos);
    }

    /**
     * Losing the selection keeps the last stored target.
     */
    @Override
    public void onNothingSelected(AdapterView parent) {
    }
}
