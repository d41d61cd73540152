/*
 * UI-thread end of a detail fetch for one result row. It hides that row's spinner if the row is
 * still on screen. On success it caches the detail in the row JSON under _vscCache and opens it
 * through handleCclt; on failure it shows a dialog. Finally it resets the activity's
 * fetchingPosition to -1 so that another row can be fetched.
 */
package com.renrolin.android;

import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.renrolin.android.util.AppUtil;
import com.renrolin.common.SearchResult;

import org.json.JSONException;
import org.json.JSONObject;

class VscCallback implements Handler.Callback {
   final SearchResultAdapter adapter;
   private final ListView listView;
   private final int position;
   /**
    * The row's JSON as returned by getItem; writing into it lets loadVsc find the cache on the
    * next tap.
    */
   private final JSONObject item;

   VscCallback(SearchResultAdapter adapter, ListView listView, int position, JSONObject item) {
      this.adapter = adapter;
      this.listView = listView;
      this.position = position;
      this.item = item;
   }

   public boolean handleMessage(Message msg) {
      if(msg.what == 0) {
         Object[] st = (Object[])msg.obj;
         String state = (String)st[0];
         JSONObject rsp = (JSONObject)st[1];
         SearchResult rc = (SearchResult)st[2];
         // Looked up by tag when the result arrives, because the row may have scrolled away or
         // been rebound since the tap.
         ProgressBar progressbar = (ProgressBar)this.listView.findViewWithTag("SEARCH_RESULT_ITEM_PROGRESS_BAR_PREFIX_" + this.position);
         if(progressbar != null) {
            AppUtil.hideGone(progressbar);
         }

         if("VSC_DONE".equals(state)) {
            try {
               // A failed put is ignored, and the detail still opens without being cached.
               this.item.put("_vscCache", rsp);
            } catch (JSONException ignored) {
               ;
            }

            this.adapter.handleCclt(rsp);
         } else {
            // Any state other than VSC_DONE or VSC_FAILED throws.
            if(!"VSC_FAILED".equals(state)) {
               throw new RuntimeException();
            }

            // A network failure gets the disconnected message; any other failure gets a message
            // built from the response status in rc.
            if(rc.isNetworkFailure()) {
               AppUtil.showTitledTextDialog(this.adapter.activity, R.string.detail_cache_dialog_title, AppUtil.formatResourceString(this.adapter.activity, R.string.detail_failed_reason_format, R.string.internet_disconnected_error), null);
            } else {
               AppUtil.showTitledTextDialog(this.adapter.activity, R.string.detail_cache_dialog_title, AppUtil.buildStatusMessage(this.adapter.activity, R.string.detail_failed_reason_format, rc), null);
            }
         }

         // Reset after either known outcome so that loadVsc accepts the next tap.
         this.adapter.activity.fetchingPosition = -1;
      }

      return true;
   }
}
