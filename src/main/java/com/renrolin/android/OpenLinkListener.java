package com.renrolin.android;

import android.view.View;

import com.renrolin.android.util.AppUtil;

/**
 * Opens the url it was built with. The label field holds that url, not a caption.
 */
class OpenLinkListener implements View.OnClickListener {

    private final MainActivity activity;

    private final String label;

    OpenLinkListener(NoteTabFactory _owner, MainActivity _activity, String _label) {
        this.activity = _activity;
        this.label = _label;
    }

    @Override
    public void onClick(View v) {
        AppUtil.openUrl(this.activity, this.label);
    }
}
