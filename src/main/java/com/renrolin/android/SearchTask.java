/*
 * Background job for the first search page. It calls searchPage with no page number, wraps the
 * parsed body in a list of page objects, and posts message 0 holding {state, items, SearchResult}
 * to the Handler.
 */
package com.renrolin.android;

import android.os.Handler;
import android.os.Message;

import com.renrolin.common.SearchResult;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class SearchTask implements Runnable {
   final SearchActivity activity;
   private final String query;
   private final Handler handler;

   SearchTask(SearchActivity activity, String query, Handler handler) {
      this.activity = activity;
      this.query = query;
      this.handler = handler;
   }

   public void run() {
      SearchResult rc = SearchActivity.searchPage(this.query, (Integer)null);
      // A null or unparseable body leaves SEARCH_FAILED with items null.
      String state = "SEARCH_FAILED";
      ArrayList items = null;
      String rsp = rc.getBody();
      if(rsp != null) {
         try {
            JSONObject json = new JSONObject(rsp);
            int itemCount = json.optInt("itemCount");
            // With no results the receiver still gets an empty list. With results, the whole
            // first-page JSON becomes the list's only page, the form that SearchResultAdapter
            // walks.
            if(itemCount <= 0) {
               state = "SEARCH_HAS_NO_RESULTS";
               items = new ArrayList();
            } else {
               state = "SEARCH_HAS_RESULTS";
               items = new ArrayList();
               items.add(json);
            }
         } catch (JSONException ignored) {
            ;
         }
      }

      Message msg = this.handler.obtainMessage();
      msg.what = 0;
      msg.obj = new Object[]{state, items, rc};
      this.handler.sendMessage(msg);
   }
}
