package com.renrolin.android;

import android.view.View;

import com.renrolin.android.util.AppUtil;

/**
 * Hides the keyboard and submits the form.
 */
class ReloadOnClickListener implements View.OnClickListener {
	/**
	 * The parent activity.
	 */
    final AnlzActivity activity;

    /**
     * Creates a new click listener.
     *
     * @param activity The parent activity.
     */
    ReloadOnClickListener(final AnlzActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(final View source) {
        // The keyboard is hidden first, so submit runs with the keyboard closed.
        AppUtil.hideKeyboard(source);
        activity.submit();
    }
}
