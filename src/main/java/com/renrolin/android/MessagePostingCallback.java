/*
 * Bridges a response callback to a Handler. It wraps the SearchResult in a one-element Object[]
 * under what 0, the shape LoginResultHandler reads, so the result is handled on the Handler's
 * looper thread.
 */
package com.renrolin.android;

import android.os.Handler;
import android.os.Message;

import com.renrolin.common.ResponseCallback;
import com.renrolin.common.SearchResult;

final class MessagePostingCallback implements ResponseCallback {
    // Instance attributes.
    private final Handler handler;
    final MainActivity activity;

    // Constructors.
    MessagePostingCallback(final MainActivity activity, final Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void onResponse(final SearchResult result) {
        final Message msg = this.handler.obtainMessage();

        msg.what = 0;
        // The array wrapper must match the cast and index 0 read on the receiving side.
        msg.obj = new Object[]{result};
        this.handler.sendMessage(msg);
    }
}
