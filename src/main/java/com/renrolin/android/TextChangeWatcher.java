/*
 * Forwards every finished edit of one field to AnlzActivity.onValueChanged with the key and flag
 * fixed at construction, so each field needs its own watcher.
 */
package com.renrolin.android;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Reports each edit of an input field to the activity, as SelectionListener does for spinners.
 */
class TextChangeWatcher implements TextWatcher {

    private final String key;
    private final boolean flag;
    final AnlzActivity activity;

    TextChangeWatcher(AnlzActivity activity, String key, boolean flag) {
        this.activity = activity;
        this.key = key;
        this.flag = flag;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after each change, programmatic setText included, so the activity hears those too.
        activity.onValueChanged(key, flag);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
