/*
 * UI-thread side of paging. It handles message 0 from a page fetch and removes the loading footer.
 * It then either appends a page of results to the results list and refreshes the adapter, or shows
 * a failure dialog. Last, it clears the activity's loading flag so that SearchScrollListener may
 * start the next fetch.
 */
package com.renrolin.android;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.renrolin.android.util.AppUtil;
import com.renrolin.common.SearchResult;

import java.util.List;

import org.json.JSONObject;

class PageLoadCallback implements Handler.Callback {
   final SearchScrollListener scrollListener;
   private final ListView listView;
   private final View footerView;
   private final List results;
   private final SearchResultAdapter adapter;

   PageLoadCallback(SearchScrollListener scrollListener, ListView listView, View footerView, List results, SearchResultAdapter adapter) {
      this.scrollListener = scrollListener;
      this.listView = listView;
      this.footerView = footerView;
      this.results = results;
      this.adapter = adapter;
   }

   public boolean handleMessage(Message msg) {
      if(msg.what == 0) {
         Object[] st = (Object[])msg.obj;
         String state = (String)st[0];
         JSONObject rsp = (JSONObject)st[1];
         SearchResult rc = (SearchResult)st[2];
         // The footer is removed for every outcome, undoing the addFooterView done before the
         // fetch started.
         this.listView.removeFooterView(this.footerView);
         if("SEARCH_HAS_RESULTS".equals(state)) {
            // The whole page object is appended, not its entries; the adapter's count and position
            // lookups walk such page objects.
            this.results.add(rsp);
            this.adapter.notifyDataSetChanged();
         } else if(!"SEARCH_HAS_NO_RESULTS".equals(state)) {
            if(!"SEARCH_FAILED".equals(state)) {
               throw new RuntimeException();
            }

            // A network failure gets the disconnected message; any other failure gets a message
            // built from the response status in rc.
            if(rc.isNetworkFailure()) {
               AppUtil.showTitledTextDialog(this.scrollListener.activity, R.string.search_dialog_title, AppUtil.formatResourceString(this.scrollListener.activity, R.string.search_request_failed_reason_format, R.string.internet_disconnected_error), null);
            } else {
               AppUtil.showTitledTextDialog(this.scrollListener.activity, R.string.search_dialog_title, AppUtil.buildStatusMessage(this.scrollListener.activity, R.string.search_request_failed_reason_format, rc), null);
            }
         }

         // Cleared after the list update, which lets the next scroll to the end start another
         // fetch.
         this.scrollListener.activity.loading = false;
      }

      return true;
   }
}
