/*
 * Forwards every spinner selection change to the activity's onValueChanged with this listener's
 * fixed key and flag. A new selection and the loss of selection are reported the same way, so the
 * activity learns that something changed but not which position was chosen.
 */
package com.renrolin.android;

import android.view.View;
import android.widget.AdapterView;

class SelectionListener implements AdapterView.OnItemSelectedListener {

    private final String key;
    private final boolean flag;
    final AnlzActivity activity;

    SelectionListener(AnlzActivity activity, String key, boolean flag) {
        this.activity = activity;
        this.key = key;
        this.flag = flag;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        activity.onValueChanged(key, flag);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        activity.onValueChanged(key, flag);
    }
}
