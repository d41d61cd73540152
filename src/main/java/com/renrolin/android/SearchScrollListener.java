/*
 * Loads search results page by page as the user scrolls. When the last row is visible and fewer
 * rows are loaded than allRecordCount, it sets the activity's loading flag, adds the footer
 * spinner, and starts a PageFetchTask for the next page on a new thread. PageLoadCallback handles
 * the result on the UI thread and clears the flag, so only one fetch runs at a time.
 */
package com.renrolin.android;

import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.List;

class SearchScrollListener implements AbsListView.OnScrollListener {
   final SearchActivity activity;
   private final SearchResultAdapter adapter;
   private final ListView listView;
   private final View footerView;
   private final List results;
   private final String query;

   SearchScrollListener(SearchActivity activity, SearchResultAdapter adapter, ListView listView, View footerView, List results, String query) {
      this.activity = activity;
      this.adapter = adapter;
      this.listView = listView;
      this.footerView = footerView;
      this.results = results;
      this.query = query;
   }

   public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
      // Comparing getCount with getAllRecordCount stops fetching once every record is loaded, for
      // example 60 of 60.
      if(firstVisibleItem + visibleItemCount >= totalItemCount && this.adapter.getCount() < this.adapter.getAllRecordCount()) {
         if(!this.activity.loading) {
            this.activity.loading = true;
            // The next page is one past the pageNumber of the last loaded page.
            int pageNumber = this.adapter.getPageNumber() + 1;
            this.listView.addFooterView(this.footerView);
            // The Handler is created on the scroll callback's thread, the UI thread, so
            // PageLoadCallback runs there.
            Handler handler = new Handler(new PageLoadCallback(this, this.listView, this.footerView, this.results, this.adapter));
            new Thread(new PageFetchTask(this, this.query, pageNumber, handler)).start();
         }
      }

   }

   public void onScrollStateChanged(AbsListView view, int scrollState) {
      ;
   }
}
