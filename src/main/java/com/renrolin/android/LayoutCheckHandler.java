/*
 * Main-thread half of a shrink-to-fit loop that LayoutPollRunnable drives through a shared
 * one-element int array. Each LAYOUT_READY message checks whether the text view's first line is
 * ellipsized and, if so, lowers the text size by one pixel. CHECK_FINISHED shows the text and the
 * status area, then scrolls the output to the bottom.
 */
package com.renrolin.android;

import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.util.TypedValue;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renrolin.android.util.AppUtil;
import com.renrolin.android.util.ViewFinder;

class LayoutCheckHandler implements Handler.Callback {

    final CcltActivity activity;

    private final TextView textView;

    private final int[] layoutState;

    LayoutCheckHandler(CcltActivity _activity, TextView _textView, int[] _layoutState) {
        this.activity = _activity;
        this.textView = _textView;
        this.layoutState = _layoutState;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            Object[] data = (Object[]) msg.obj;
            // Only the first element is read, as a string key.
            Object key = data[0];

            if ("LAYOUT_READY".equals(key)) {
                Layout layout = this.textView.getLayout();

                // Shrink the text one pixel at a time while the first line is ellipsized.
                boolean requiresResize = false;
                if (layout != null) {
                    requiresResize = layout.getLineCount() > 0 && layout.getEllipsisCount(0) > 0;
                    if (requiresResize) {
                        float newSize = this.textView.getTextSize() - 1;
                        // Shrinking stops at 1px: when the next size would be 0 or less, the loop
                        // is ended instead.
                        if (newSize > 0) {
                            this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
                        } else {
                            requiresResize = false;
                        }
                    }//end if
                }//end if

                // An odd step tells the poller to wait for the new layout, -1 stops it.
                synchronized (this.layoutState) {
                    // Example: the poller raised 0 to 1 before sending; a resize makes it 2, so
                    // the poller sends again once a layout exists; no resize stores -1.
                    this.layoutState[0] = requiresResize ? (this.layoutState[0] + 1) : -1;
                }
            } else if ("CHECK_FINISHED".equals(key)) {
                AppUtil.showViewVisible(this.textView);
                AppUtil.showView(activity, R.id.statusLayout);

                ScrollView scrollView = ViewFinder.findScrollView(activity, R.id.outScroll);
                // Posted, so the scroll runs on a later turn of the UI thread, after this handler
                // returns.
                scrollView.post(new ScrollToBottomTask(this, scrollView));
            }//end if/else
        }//end if
        // Returning true marks every message as handled, including unknown what codes.
        return true;
    }
}
