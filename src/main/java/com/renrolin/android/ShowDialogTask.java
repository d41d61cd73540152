/*
 * Shows the progress dialog held in slot 0 of the dialog array when run. If the slot was already
 * cleared, as AnalysisResultCallback does once results arrive, nothing is shown.
 */
package com.renrolin.android;

import android.app.ProgressDialog;

class ShowDialogTask implements Runnable {
   final AnlzActivity activity;
   private final ProgressDialog[] dialogs;

   ShowDialogTask(AnlzActivity activity, ProgressDialog[] dialogs) {
      this.activity = activity;
      this.dialogs = dialogs;
   }

   public void run() {
      if(this.dialogs[0] != null) {
         this.dialogs[0].show();
      }

   }
}
