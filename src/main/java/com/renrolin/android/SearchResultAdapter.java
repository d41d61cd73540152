/*
 * Backs the search result list with pages of JSON. The items list holds one JSON object per
 * fetched page, each with itemCount and a list array; allRecordCount is read from the first page.
 * Row positions map across pages by summing itemCount. Rows are built in code, and their progress
 * bars are tagged by position so that loadVsc and VscCallback can find them. loadVsc starts a
 * background detail fetch for a tapped row, guarded by the activity's fetchingPosition. The detail
 * is cached in the row JSON under _vscCache, so a later tap opens the analyzer without refetching.
 */
package com.renrolin.android;

import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrolin.android.util.AppUtil;
import com.renrolin.common.StringUtils;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class SearchResultAdapter extends BaseAdapter {
   final SearchActivity activity;
   /**
    * The constructor rejects null, so every method iterates this list without a check.
    */
   private List items = null;

   public SearchResultAdapter(SearchActivity activity, List items) {
      super();
      this.activity = activity;
      if(items == null) {
         throw new RuntimeException();
      }

      this.items = items;
   }

   /**
    * Opens the analyzer only when the detail has a cclt object with a non-empty sourceCode;
    * otherwise the tap has no visible effect.
    */
   final void handleCclt(JSONObject vo) {
      JSONObject cclt = vo.optJSONObject("cclt");
      if(cclt != null) {
         String code = cclt.optString("sourceCode");
         if(!StringUtils.isEmpty(code)) {
            AppUtil.openAnalyzer(this.activity, code, 1);
         }
      }

   }

   /**
    * Reads allRecordCount from the first page only. An empty list gives 0, which makes
    * SearchScrollListener's test for more records false.
    */
   public int getAllRecordCount() {
      int sum = 0;
      Iterator iter = this.items.iterator();
      if(iter.hasNext()) {
         JSONObject obj = (JSONObject)iter.next();
         sum = obj.optInt("allRecordCount");
      }

      return sum;
   }

   public void loadVsc(ListView listView, int index) {
      JSONObject item = (JSONObject)this.getItem(index);
      if(item != null) {
         // optLong gives 0 for a missing id, and rows with id 0 are ignored.
         long vscId = item.optLong("id");
         if(vscId != 0L) {
            // A cached detail skips the network and goes straight to handleCclt.
            JSONObject vsc = item.optJSONObject("_vscCache");
            if(vsc == null) {
               // fetchingPosition -1 means no detail fetch runs; taps on other rows are ignored
               // until VscCallback resets it.
               if(this.activity.fetchingPosition == -1) {
                  this.activity.fetchingPosition = index;
                  // The tag matches the one getView sets; it is null when the row is off-screen,
                  // and getView then shows the bar from fetchingPosition.
                  ProgressBar progressBar = (ProgressBar)listView.findViewWithTag("SEARCH_RESULT_ITEM_PROGRESS_BAR_PREFIX_" + index);
                  if(progressBar != null) {
                     AppUtil.showViewVisible(progressBar);
                  }

                  // The Handler binds to the calling thread's looper, which is the UI thread for a
                  // click, so VscCallback runs there while the fetch runs on a new thread.
                  Handler handler = new Handler(new VscCallback(this, listView, index, item));
                  new Thread(new VscFetchTask(this, vscId, handler)).start();
               }
            } else {
               this.handleCclt(vsc);
            }
         }
      }

   }

   /**
    * Returns the pageNumber of the last page in the list, or 0 when the list is empty. For
    * example, pages 1, 2 and 3 give 3, so SearchScrollListener requests page 4.
    */
   public int getPageNumber() {
      int maxPageNum = 0;
      Iterator iter = this.items.iterator();

      while(iter.hasNext()) {
         JSONObject obj = (JSONObject)iter.next();
         if(!iter.hasNext()) {
            maxPageNum = obj.optInt("pageNumber");
            break;
         }
      }

      return maxPageNum;
   }

   /**
    * Builds the loading footer: a 52dp-high frame holding a centred 28dp spinner and a 17sp
    * message. Its children cannot take focus, and the 5 margin is in pixels, not dp.
    */
   public View createFooterView() {
      FrameLayout footer = new FrameLayout(this.activity);
      footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AppUtil.dpToPx(this.activity, 52)));
      footer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
      LinearLayout contentPanel = new LinearLayout(this.activity);
      android.widget.FrameLayout.LayoutParams contentPanelLayoutParams = new android.widget.FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
      contentPanelLayoutParams.gravity = Gravity.CENTER;
      contentPanel.setLayoutParams(contentPanelLayoutParams);
      contentPanel.setGravity(Gravity.CENTER_VERTICAL);
      ProgressBar progressBar = new ProgressBar(this.activity);
      int dp28 = AppUtil.dpToPx(this.activity, 28);
      android.widget.LinearLayout.LayoutParams barLayoutParams = new android.widget.LinearLayout.LayoutParams(dp28, dp28);
      barLayoutParams.rightMargin = 5;
      progressBar.setLayoutParams(barLayoutParams);
      contentPanel.addView(progressBar);
      TextView messageView = new TextView(this.activity);
      messageView.setLayoutParams(new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0F);
      messageView.setText(R.string.loading_more_search_results);
      contentPanel.addView(messageView);
      footer.addView(contentPanel);
      return footer;
   }

   /**
    * The row count is the sum of itemCount over all pages; for example, pages of 20 and 7 give 27.
    * A missing itemCount adds 0.
    */
   public int getCount() {
      int count = 0;

      JSONObject obj;
      for(Iterator iter = this.items.iterator(); iter.hasNext(); count += obj.optInt("itemCount")) {
         obj = (JSONObject)iter.next();
      }

      return count;
   }

   /**
    * Walks the pages keeping a running total; the first page whose total passes position holds the
    * item. A position past the end, or a page with no list array, gives null.
    */
   public Object getItem(int position) {
      JSONObject result = null;
      int allCount = 0;

      for(Iterator iter = this.items.iterator(); iter.hasNext(); ) {
         JSONObject obj = (JSONObject)iter.next();
         int itemCount = obj.optInt("itemCount");
         allCount += itemCount;
         if(allCount > position) {
            // Example: with page counts 20 and 7 and position 23, the totals are 20 and then 27,
            // which passes 23, so the index is 23 - (27 - 7) = 3 in page two's list.
            int index = position - (allCount - itemCount);
            JSONArray list = obj.optJSONArray("list");
            if(list == null) {
               break;
            }

            // Also null if the list array is shorter than its page's itemCount says.
            result = list.optJSONObject(index);
            break;
         }
      }

      return result;
   }

   public long getItemId(int position) {
      JSONObject result = (JSONObject)this.getItem(position);
      // 0 stands for "no item" here, the same value loadVsc treats as having no id.
      return result == null?0L:result.optLong("id");
   }

   public boolean hasStableIds() {
      return false;
   }

   /**
    * Builds a row of icon, single-line title and spinner only when no view is recycled. Each bind
    * then updates children by their type, so the child order matters only for layout.
    */
   public View getView(int position, View convertView, ViewGroup parent) {
      if(convertView == null) {
         // Rows are full width and 52dp tall. Blocking descendant focus keeps the row itself, not
         // its children, as the focusable unit.
         convertView = new LinearLayout(this.activity);
         ((LinearLayout)convertView).setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AppUtil.dpToPx(this.activity, 52)));
         ((LinearLayout)convertView).setGravity(Gravity.CENTER_VERTICAL);
         ((LinearLayout)convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
         ImageView child = new ImageView(this.activity);
         child.setLayoutParams(new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
         child.setPadding(3, 0, 0, 0);
         child.setImageResource(R.drawable.temp_folder);
         ((LinearLayout)convertView).addView(child);
         TextView tv = new TextView(this.activity);
         // Width 0 with weight 1 makes the title fill the space left by the icon and spinner, and
         // long titles end in an ellipsis.
         android.widget.LinearLayout.LayoutParams layoutParams1 = new android.widget.LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
         layoutParams1.weight = 1.0F;
         tv.setLayoutParams(layoutParams1);
         tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
         tv.setPadding(2, 0, 0, 0);
         tv.setSingleLine();
         tv.setEllipsize(TextUtils.TruncateAt.END);
         tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0F);
         ((LinearLayout)convertView).addView(tv);
         ProgressBar progressbar = new ProgressBar(this.activity);
         int barSize = AppUtil.dpToPx(this.activity, 28);
         android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(barSize, barSize);
         layoutParams.leftMargin = 5;
         layoutParams.rightMargin = 8;
         progressbar.setLayoutParams(layoutParams);
         ((LinearLayout)convertView).addView(progressbar);
      }

      LinearLayout container = (LinearLayout)convertView;
      int childCount = container.getChildCount();

      for(int i = 0; i < childCount; ++i) {
         View childView = container.getChildAt(i);
         if(childView instanceof ProgressBar) {
            ProgressBar progressbar = (ProgressBar)childView;
            // Visibility follows fetchingPosition on every bind, so a recycled row does not keep
            // another row's spinner.
            if(position == this.activity.fetchingPosition) {
               AppUtil.showViewVisible(progressbar);
            } else {
               AppUtil.hideGone(progressbar);
            }

            // The tag is reset on every bind, so it moves with the view when the view is recycled
            // for another position.
            progressbar.setTag("SEARCH_RESULT_ITEM_PROGRESS_BAR_PREFIX_" + position);
         } else if(childView instanceof TextView) {
            // getItem is not null-checked here, so every position asked for must map to an
            // existing entry; the title is rendered as HTML.
            JSONObject item = (JSONObject)this.getItem(position);
            ((TextView)childView).setText(Html.fromHtml(item.optString("targetTitle")));
         }
      }

      return convertView;
   }
}
