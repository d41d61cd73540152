/*
 * Copies the option tapped in a dialog to the clipboard and confirms it with a toast.
 */
package com.renrolin.android;

import android.content.DialogInterface;

import com.renrolin.android.util.AppUtil;

import java.util.List;

class ItemCopyListener implements android.content.DialogInterface.OnClickListener {
   final ListLongClickListener owner;
   private final List list;

   ItemCopyListener(ListLongClickListener owner, List list) {
      this.owner = owner;
      this.list = list;
   }

   public void onClick(DialogInterface dialog, int which) {
      dialog.cancel();
      // which is the tapped row index, so list must hold its strings in the same order as the
      // dialog's options; a shorter list throws.
      String copyStr = (String)this.list.get(which);
      AppUtil.copyToClipboard(this.owner.activity, copyStr);
      AppUtil.toastResource(this.owner.activity, R.string.copied);
   }
}
