/*
 * Scrolls the given ScrollView to its bottom edge when run, as posted by EllipsisCheckCallback
 * once the result checks finish.
 */
package com.renrolin.android;

import android.widget.ScrollView;

class ScrollToBottomTask2 implements Runnable {
   final EllipsisCheckCallback owner;
   private final ScrollView scrollView;

   ScrollToBottomTask2(EllipsisCheckCallback owner, ScrollView scrollView) {
      this.owner = owner;
      this.scrollView = scrollView;
   }

   public void run() {
      this.scrollView.fullScroll(ScrollView.FOCUS_DOWN);
   }
}
