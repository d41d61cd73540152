/*
 * Used on the note tab's site image; the click hands the url and the activity to AppUtil.openUrl,
 * which does the opening.
 */
package com.renrolin.android;

import android.view.View;

import com.renrolin.android.util.AppUtil;

/**
 * Opens the url it was built with.
 */
class OpenLinkListener implements View.OnClickListener {

    private final MainActivity activity;

    private final String url;

    OpenLinkListener(NoteTabFactory _owner, MainActivity _activity, String _url) {
        this.activity = _activity;
        this.url = _url;
    }

    @Override
    public void onClick(View v) {
        AppUtil.openUrl(this.activity, this.url);
    }
}
