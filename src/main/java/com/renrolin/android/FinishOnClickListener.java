package com.renrolin.android;

import android.view.View;

import com.renrolin.android.util.AppUtil;

/**
 * Hides the keyboard and finishes the activity.
 */
class FinishOnClickListener implements View.OnClickListener {
	/**
	 * The parent activity.
	 */
    final AnlzActivity activity;

    /**
     * Creates a new click listener.
     *
     * @param activity The parent activity.
     */
    FinishOnClickListener(final AnlzActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(final View source) {
        // The keyboard is hidden while the source view is still attached, before finish tears down
        // the window.
        AppUtil.hideKeyboard(source);
        activity.finish();
    }
}
