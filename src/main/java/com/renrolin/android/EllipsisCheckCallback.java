/*
 * Runs a staged check of whether a result text fits its rows, driven by messages whose holders[0]
 * names the stage and whose holders[1] is a ViewGroup[] of three rows. If the first row cuts its
 * text, the text moves to row two at 20sp. If row two still cuts it, row three is shown. Later
 * checks then shrink the text 1px at a time. Each stage records its outcome for that rows array in
 * the shared viewStates map, locking on the map itself. CHECK_FINISHED shows the bottom panel and
 * posts a scroll to the bottom.
 */
package com.renrolin.android;

import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renrolin.android.util.AppUtil;
import com.renrolin.android.util.ViewFinder;

import java.util.Map;

class EllipsisCheckCallback implements Handler.Callback {
   final AnlzActivity activity;
   /**
    * Keyed by a rows array. A value of 20 means the text was moved to row two, 30 means row three
    * was shown, and -1 means the latest stage found the text fitting.
    */
   private final Map viewStates;

   EllipsisCheckCallback(AnlzActivity activity, Map viewStates) {
      this.activity = activity;
      this.viewStates = viewStates;
   }

   public boolean handleMessage(Message msg) {
      // Only message 0 carries a check; any other message is consumed without changes.
      if(msg.what != 0) {
         return true;
      } else {
         // CHECK_FINISHED reads only holders[0]; the other stages also need the rows array in
         // holders[1].
         Object[] holders = (Object[])msg.obj;
         Object state = holders[0];
         Object rows;
         if("L1_LAYOUT_READY".equals(state)) {
            rows = holders[1];
            ViewGroup firstRow = ((ViewGroup[])rows)[0];
            TextView firstText = (TextView)firstRow.getChildAt(1);
            Layout layout = firstText.getLayout();
            boolean ellipsized = false;
            if(layout != null && layout.getLineCount() > 0 && layout.getEllipsisCount(0) > 0) {
               ellipsized = true;
               ViewGroup secondRow = ((ViewGroup[])rows)[1];
               TextView secondText = (TextView)secondRow.getChildAt(0);
               // setTextSize(float) is in sp. The first row's text view becomes invisible but
               // keeps its space, while its third child is removed from layout entirely.
               secondText.setTextSize(20.0F);
               secondText.setText(firstText.getText());
               AppUtil.hideViewInvisibleView(firstRow.getChildAt(1));
               AppUtil.hideGone(firstRow.getChildAt(2));
               AppUtil.showViewVisible(secondRow.getChildAt(1));
               AppUtil.showViewVisible(secondRow);
            }

            synchronized(this.viewStates) {
               this.viewStates.put(rows, new Integer(ellipsized?20:-1));
            }
         } else if("L2_LAYOUT_READY".equals(state)) {
            rows = holders[1];
            ViewGroup secondRow = ((ViewGroup[])rows)[1];
            TextView secondText = (TextView)secondRow.getChildAt(0);
            Layout layout = secondText.getLayout();
            boolean ellipsized = false;
            // The same test is run again on row two's text view, now at 20sp.
            if(layout != null && layout.getLineCount() > 0 && layout.getEllipsisCount(0) > 0) {
               ellipsized = true;
               ViewGroup thirdRow = ((ViewGroup[])rows)[2];
               // If the text is still cut, row two's second child is removed from layout and row
               // three is shown.
               AppUtil.hideGone(secondRow.getChildAt(1));
               AppUtil.showViewVisible(thirdRow);
            }

            synchronized(this.viewStates) {
               this.viewStates.put(rows, new Integer(ellipsized?30:-1));
            }
         } else if("L3_LAYOUT_READY".equals(state)) {
            rows = holders[1];
            // Only the text size changes at this stage; row visibility stays as the L2 stage left
            // it.
            TextView secondText = (TextView)((ViewGroup[])rows)[1].getChildAt(0);
            Layout layout = secondText.getLayout();
            boolean shrunk = false;
            if(layout != null && layout.getLineCount() > 0 && layout.getEllipsisCount(0) > 0) {
               // getTextSize is in pixels, so COMPLEX_UNIT_PX keeps units; the size drops 1px per
               // check and never reaches 0.
               float smallerSize = secondText.getTextSize() - 1.0F;
               if(smallerSize > 0.0F) {
                  shrunk = true;
                  secondText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallerSize);
               }
            }

            synchronized(this.viewStates) {
               // Each shrink adds 1 to the stored value, e.g. 30, 31, 32; this needs an earlier
               // entry for rows.
               this.viewStates.put(rows, new Integer(shrunk?((Integer)this.viewStates.get(rows)).intValue() + 1:-1));
            }
         } else if("CHECK_FINISHED".equals(state)) {
            // The scroll is posted to the view's queue rather than run at once, so it runs after
            // the panel shown here has been queued for layout.
            AppUtil.showView(this.activity, R.id.analysis_result_panel_bottom);
            ScrollView scrollView = ViewFinder.findScrollView(this.activity, R.id.analysis_sv);
            scrollView.post(new ScrollToBottomTask2(this, scrollView));
         }

         return true;
      }
   }
}
