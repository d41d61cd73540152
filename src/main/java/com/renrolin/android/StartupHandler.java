/*
 * Waits for two what 0 messages, STORAGE_INIT_DONE and SPLASH_ANIM_DONE, which may arrive in
 * either order. Only when both have been seen does it hide the splash, show the main layout and
 * record that storage is initialized. If the current tab index is 2 or 3, it also refreshes the
 * archives and favorites.
 */
package com.renrolin.android;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.renrolin.android.storage.AppPreferences;
import com.renrolin.android.util.AppUtil;

/**
 * Handler for startup tasks.
 */
class StartupHandler implements Handler.Callback {
    final MainActivity activity;
    private final ImageView splashView;
    /**
     * Both flags start false and are only ever set to true, so once both are set, every later what
     * 0 message runs the reveal steps again.
     */
    private boolean storageReady;
    private boolean splashDone;

    StartupHandler(MainActivity activity, ImageView splashView) {
        this.activity = activity;
        this.splashView = splashView;
        this.storageReady = false;
        this.splashDone = false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            if ("STORAGE_INIT_DONE".equals(msg.obj)) {
                storageReady = true;
            } else if ("SPLASH_ANIM_DONE".equals(msg.obj)) {
                splashDone = true;
            }

            if (storageReady && splashDone) {
                splashView.setAnimation(null);
                AppUtil.hideView(activity, R.id.startup_splash);
                AppUtil.showView(activity, R.id.main_layout);

                AppPreferences prefs = AppPreferences.getInstance(activity);
                prefs.markStorageInitialized();

                if (activity.getTabHost().getCurrentTab() == 2 ||
                        activity.getTabHost().getCurrentTab() == 3) {
                    activity.refreshArchives(null);
                    activity.refreshFavorites(null);
                }
            }
        }
        return true;
    }
}
