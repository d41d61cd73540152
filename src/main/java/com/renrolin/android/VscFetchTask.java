/*
 * Fetches one search result's detail by id on a background thread and posts message 0 holding
 * {state, detail JSON, SearchResult} for VscCallback to handle.
 */
package com.renrolin.android;

import android.os.Handler;
import android.os.Message;

import com.renrolin.common.SearchResult;

import org.json.JSONException;
import org.json.JSONObject;

class VscFetchTask implements Runnable {
   final SearchResultAdapter adapter;
   private final long vscId;
   private final Handler handler;

   VscFetchTask(SearchResultAdapter adapter, long vscId, Handler handler) {
      this.adapter = adapter;
      this.vscId = vscId;
      this.handler = handler;
   }

   public void run() {
      JSONObject rsp = null;
      SearchResult rc = SearchActivity.loadDetail(this.vscId);
      // The state becomes VSC_DONE only when the body parses as JSON; a null body or a parse error
      // leaves VSC_FAILED with rsp null.
      String state = "VSC_FAILED";
      String body = rc.getBody();
      if(body != null) {
         try {
            rsp = new JSONObject(body);
            state = "VSC_DONE";
         } catch (JSONException ignored) {
            ;
         }
      }

      Message msg = this.handler.obtainMessage();
      msg.what = 0;
      // rc is sent along so that a failure can be reported from its network flag or status.
      msg.obj = new Object[]{state, rsp, rc};
      this.handler.sendMessage(msg);
   }
}
