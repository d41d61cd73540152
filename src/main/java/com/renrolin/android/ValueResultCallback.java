/*
 * Carries one field's evaluation result back to a Handler: the fixed index, the success flag and
 * the value are packed as {index, success, value} in a what=0 message. FieldUpdateHandler reads
 * this layout to tell which field the result belongs to.
 */
package com.renrolin.android;

import android.os.Handler;
import android.os.Message;

import com.renrolin.cdscript.eval.ValueCallback;

class ValueResultCallback implements ValueCallback {

    private final Integer index;
    private final Handler handler;
    final AnlzActivity activity;

    ValueResultCallback(AnlzActivity activity, Handler handler, Integer index) {
        this.activity = activity;
        this.handler = handler;
        this.index = index;
    }

    @Override
    public void accept(boolean success, String value) {
        Message msg = handler.obtainMessage();
        msg.what = 0;
        msg.obj = new Object[]{index, new Boolean(success), value};
        handler.sendMessage(msg);
    }
}
