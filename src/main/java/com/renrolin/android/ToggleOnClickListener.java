package com.renrolin.android;

import android.view.View;

import com.renrolin.android.util.AppUtil;

/**
 * Hides the keyboard and resets the form (the reset button).
 */
class ToggleOnClickListener implements View.OnClickListener {
	/**
	 * The parent activity.
	 */
    final AnlzActivity activity;

    /**
     * Creates a new click listener.
     *
     * @param activity The parent activity.
     */
    ToggleOnClickListener(final AnlzActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(final View source) {
        AppUtil.hideKeyboard(source);
        // The keyboard is hidden before the form is reset; false is passed through as given.
        activity.updateView(false);
    }
}
