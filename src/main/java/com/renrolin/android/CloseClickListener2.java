/*
 * Closes the search screen on a click, hiding the soft keyboard from the clicked view first so it
 * does not stay open after finish.
 */
package com.renrolin.android;

import android.view.View;

import com.renrolin.android.util.AppUtil;

class CloseClickListener2 implements View.OnClickListener {
   final SearchActivity activity;

   CloseClickListener2(SearchActivity activity) {
      this.activity = activity;
   }

   public void onClick(View v) {
      AppUtil.hideKeyboard(v);
      this.activity.finish();
   }
}
