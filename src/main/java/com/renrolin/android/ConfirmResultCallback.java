/*
 * Passes the script evaluator's result back to a Handler: each result becomes a what=0 message
 * whose obj is the two-element array {content, exception}, the layout ConfirmResultHandler
 * unpacks.
 */
package com.renrolin.android;

import android.os.Handler;
import android.os.Message;

import com.renrolin.cdscript.eval.ResultCallback;

class ConfirmResultCallback implements ResultCallback {

    final ConfirmClickListener parent;
    private final Handler handler;

    ConfirmResultCallback(ConfirmClickListener parent, Handler handler) {
        this.parent = parent;
        this.handler = handler;
    }

    @Override
    public void onResult(String content, RuntimeException e) {
        Message msg = handler.obtainMessage();
        msg.what = 0;
        msg.obj = new Object[] { content, e };
        handler.sendMessage(msg);
    }
}
