/*
 * Turns a tap on a search result row into a detail load. The tapped position and the list view go
 * to SearchResultAdapter.loadVsc, which looks up the row's progress bar within that list.
 */
package com.renrolin.android;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

class ResultClickListener implements AdapterView.OnItemClickListener {
   final SearchActivity activity;
   private final SearchResultAdapter adapter;
   private final ListView listView;

   ResultClickListener(SearchActivity activity, SearchResultAdapter adapter, ListView listView) {
      this.activity = activity;
      this.adapter = adapter;
      this.listView = listView;
   }

   public void onItemClick(AdapterView parent, View view, int index, long id) {
      this.adapter.loadVsc(this.listView, index);
   }
}
