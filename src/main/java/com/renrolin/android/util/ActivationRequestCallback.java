/*
 * Carries the activation response from the asynchronous request back to a Handler. onResponse puts
 * the SearchResult in a one-element array as the message obj with what 0, which is the layout
 * ActivationResponseHandler unpacks on the Handler's thread.
 */
package com.renrolin.android.util;

import android.os.Handler;
import android.os.Message;

import com.renrolin.common.ResponseCallback;
import com.renrolin.common.SearchResult;

class ActivationRequestCallback implements ResponseCallback {

    final LicenseCodeCallback callback;

    private final Handler handler;

    ActivationRequestCallback(LicenseCodeCallback callback, Handler handler) {
        this.callback = callback;
        this.handler = handler;
    }

    @Override // com.renrolin.common.ResponseCallback
    public void onResponse(SearchResult searchResult) {
        Message message = this.handler.obtainMessage();
        message.what = 0;
        message.obj = new Object[]{searchResult};
        this.handler.sendMessage(message);
    }
}
