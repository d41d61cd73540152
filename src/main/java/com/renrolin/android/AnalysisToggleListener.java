/*
 * Persists a checked-state change as a content flag keyed by the activity's source key, then shows
 * or hides the save options to match.
 */
package com.renrolin.android;

import android.widget.CompoundButton;

import com.renrolin.android.storage.AppPreferences;

class AnalysisToggleListener implements CompoundButton.OnCheckedChangeListener {

    final AnlzActivity activity;

    AnalysisToggleListener(AnlzActivity _activity) {
        this.activity = _activity;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppPreferences appPrefs = AppPreferences.getInstance(activity);
        appPrefs.setContentFlag(activity.getSourceKey(), isChecked);

        // Runs after the preference write, so the visible options follow the stored flag.
        AnlzActivity.setSaveOptionsVisible(activity, isChecked);
    }
}
