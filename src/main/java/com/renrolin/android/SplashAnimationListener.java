/*
 * When the splash fade animation ends, sets the image's alpha to 0 so it stays invisible. It then
 * sends a what 0 message with the SPLASH_ANIM_DONE marker, one of the two signals StartupHandler
 * waits for before revealing the main layout.
 */
package com.renrolin.android;

import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * Animation listener for splash screen fade-out.
 */
class SplashAnimationListener implements Animation.AnimationListener {
    final MainActivity activity;
    private final ImageView imageView;
    private final Handler handler;

    SplashAnimationListener(MainActivity activity, ImageView imageView, Handler handler) {
        this.activity = activity;
        this.imageView = imageView;
        this.handler = handler;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        imageView.setAlpha(0);
        Message msg = handler.obtainMessage();
        msg.what = 0;
        msg.obj = "SPLASH_ANIM_DONE";
        handler.sendMessage(msg);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // Not used
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Not used
    }
}
