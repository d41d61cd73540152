/*
 * Long-click handler that offers copy options only when the current favorite is at level 2. It
 * then opens an items dialog, and ItemCopyListener looks up the chosen entry in the parallel list.
 */
package com.renrolin.android;

import android.view.View;

import com.renrolin.android.error.AppException;
import com.renrolin.android.storage.FavoriteMeta;
import com.renrolin.android.storage.FavoriteResolver;
import com.renrolin.android.util.AppUtil;

import java.util.List;

class ListLongClickListener implements View.OnLongClickListener {
   final AnlzActivity activity;
   private final String[] options;
   private final List list;

   ListLongClickListener(AnlzActivity activity, String[] options, List list) {
      this.activity = activity;
      this.options = options;
      this.list = list;
   }

   public boolean onLongClick(View v) {
      boolean to_result = false;
      FavoriteMeta favMeta = FavoriteResolver.getInstance(this.activity).getCurrent();
      // With no current favorite, to_result stays false and nothing is shown. Levels 0 and 1 also
      // show nothing, and any level outside 0 to 2 throws AppException.
      if(favMeta != null) {
         if(favMeta.getLevel() == 0) {
            to_result = false;
         } else if(favMeta.getLevel() == 1) {
            to_result = false;
         } else if(favMeta.getLevel() == 2) {
            to_result = true;
         } else {
            throw new AppException();
         }
      }

      if(to_result) {
         AppUtil.showItemsDialog(this.activity, R.string.dialog_title_options, this.options, new ItemCopyListener(this, this.list));
      }

      // Returns true even when no dialog opens, so the long press is always consumed and no
      // ordinary click fires after it.
      return true;
   }
}
