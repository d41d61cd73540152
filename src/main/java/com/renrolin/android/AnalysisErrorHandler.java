/*
 * Passes the end of a script evaluation to a Handler. The variable context and any runtime error
 * are sent as message 0, in the array layout that AnalysisResultCallback unpacks on the handler's
 * thread.
 */
package com.renrolin.android;

import android.os.Handler;
import android.os.Message;

import com.renrolin.cdscript.eval.ErrorCallback;
import com.renrolin.cdscript.eval.VariableContext;

class AnalysisErrorHandler implements ErrorCallback {
   final AnlzActivity activity;
   private final Handler handler;

   AnalysisErrorHandler(AnlzActivity activity, Handler handler) {
      this.activity = activity;
      this.handler = handler;
   }

   public void onComplete(VariableContext ctx, RuntimeException error) {
      Message msg = this.handler.obtainMessage();
      msg.what = 0;
      // Both values go in one array so that one message carries them. The receiver treats a null
      // error as success.
      msg.obj = new Object[]{ctx, error};
      this.handler.sendMessage(msg);
   }
}
