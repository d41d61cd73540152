/*
 * Background job that fetches a later page of search results. It posts the outcome to a Handler as
 * message 0 holding {state, page JSON, SearchResult}, the layout that PageLoadCallback reads on
 * the UI thread.
 */
package com.renrolin.android;

import android.os.Handler;
import android.os.Message;

import com.renrolin.common.SearchResult;

import org.json.JSONException;
import org.json.JSONObject;

class PageFetchTask implements Runnable {
   final SearchScrollListener scrollListener;
   private final String query;
   private final int page;
   private final Handler handler;

   PageFetchTask(SearchScrollListener scrollListener, String query, int page, Handler handler) {
      this.scrollListener = scrollListener;
      this.query = query;
      this.page = page;
      this.handler = handler;
   }

   public void run() {
      SearchResult rc = SearchActivity.searchPage(this.query, Integer.valueOf(this.page));
      // The state stays SEARCH_FAILED when the body is null or is not valid JSON, because the
      // parse exception is swallowed.
      String state = "SEARCH_FAILED";
      JSONObject pageResult = null;
      String rsp = rc.getBody();
      if(rsp != null) {
         try {
            JSONObject json = new JSONObject(rsp);
            // optInt gives 0 when itemCount is missing, so such a page counts as having no
            // results; only a positive count keeps the JSON.
            int itemCount = json.optInt("itemCount");
            if(itemCount <= 0) {
               state = "SEARCH_HAS_NO_RESULTS";
            } else {
               state = "SEARCH_HAS_RESULTS";
               pageResult = json;
            }
         } catch (JSONException ignored) {
            ;
         }
      }

      Message msg = this.handler.obtainMessage();
      msg.what = 0;
      // rc is sent even on success so the receiver can explain a failure from its network flag or
      // status.
      msg.obj = new Object[]{state, pageResult, rc};
      this.handler.sendMessage(msg);
   }
}
