/*
 * Extracts the skeleton data into storage and only then sends the STORAGE_INIT_DONE message, so
 * that message signals that extraction has returned.
 */
package com.renrolin.android;

import android.os.Handler;
import android.os.Message;

import com.renrolin.android.storage.SkeletonStorage;

/**
 * Task to extract skeleton data in background.
 */
class StorageInitTask implements Runnable {
    final MainActivity activity;
    private final Handler handler;

    StorageInitTask(MainActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void run() {
        SkeletonStorage store = SkeletonStorage.getInstance(activity);
        store.extractSkeleton();
        Message msg = handler.obtainMessage();
        msg.what = 0;
        msg.obj = "STORAGE_INIT_DONE";
        handler.sendMessage(msg);
    }
}
