/*
 * Passes a server response to a handler as a what 0 message whose object is a one-element array
 * holding the SearchResult, the shape ServerResponseHandler unpacks. Handler.sendMessage may be
 * called from any thread, and the result is then processed on the handler's thread.
 */
package com.renrolin.android;

import android.os.Handler;
import android.os.Message;

import com.renrolin.common.ResponseCallback;
import com.renrolin.common.SearchResult;

/**
 * Callback passing a server response on to the handler.
 */
class ResultCallback implements ResponseCallback {
    final MainActivity activity;
    private final Handler handler;

    ResultCallback(MainActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void onResponse(SearchResult result) {
        Message msg = handler.obtainMessage();
        msg.what = 0;
        msg.obj = new Object[]{result};
        handler.sendMessage(msg);
    }
}
