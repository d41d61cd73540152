/*
 * On a what 0 message, keeps the raw packet on SearchActivity.retainedState and unpacks the terms,
 * rating ranks and SearchResult from it. It then switches the screen to the searchresult layout
 * and passes everything, with the query given at construction, to showResults.
 */
package com.renrolin.android;

import android.os.Handler;
import android.os.Message;

import com.renrolin.android.dialog.OptionsMenuToggle;
import com.renrolin.common.SearchResult;

import java.util.List;

/**
 * Handler bundling results for the screen refresh.
 */
class SearchResultHandler implements Handler.Callback {
    final SearchActivity activity;
    private final String query;

    SearchResultHandler(SearchActivity activity, String query) {
        this.activity = activity;
        this.query = query;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            // The packet is stored on the activity before it is read, as a three-element array:
            // terms, rating ranks list, response.
            activity.retainedState = msg.obj;
            Object[] packet = (Object[]) activity.retainedState;
            String terms = (String) packet[0];
            List ratingRanks = (List) packet[1];
            SearchResult response = (SearchResult) packet[2];
            activity.setContentView(R.layout.searchresult);
            OptionsMenuToggle.setupToggle(activity, activity.nightMode);
            activity.showResults(query, terms, ratingRanks, response);
        }
        return true;
    }
}
