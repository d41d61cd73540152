/*
 * Handles message 0 on the UI thread after a script run. It closes the progress dialog, then shows
 * either the results or the run error, and finally resets the %ok and %rs controls with state 0.
 */
package com.renrolin.android;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.renrolin.cdscript.eval.VariableContext;

class AnalysisResultCallback implements Handler.Callback {
   final AnlzActivity activity;
   /**
    * One-element holder, so that clearing the reference here is seen by every holder of the same
    * array; null means no dialog is open.
    */
   private final ProgressDialog[] dialogs;

   AnalysisResultCallback(AnlzActivity activity, ProgressDialog[] dialogs) {
      this.activity = activity;
      this.dialogs = dialogs;
   }

   public boolean handleMessage(Message msg) {
      if(msg.what == 0) {
         Object[] result = (Object[])msg.obj;
         VariableContext root = (VariableContext)result[0];
         RuntimeException error = (RuntimeException)result[1];
         // The null check covers a run that ends before any dialog was stored, and any message
         // that arrives after the slot was cleared.
         if(this.dialogs[0] != null) {
            this.dialogs[0].cancel();
            this.dialogs[0] = null;
         }

         if(error == null) {
            this.activity.showResults(root);
         } else {
            this.activity.showRunError(root, error);
         }

         this.activity.applyControlState("%ok", 0);
         this.activity.applyControlState("%rs", 0);
      }

      // Returns true for every message, so messages with other what codes are consumed and
      // dropped.
      return true;
   }
}
