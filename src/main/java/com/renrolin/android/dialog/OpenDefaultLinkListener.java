/*
 * Click handler for the Info dialog's browse button that always opens AppConstants.BROWSE_URL
 * through AppUtil.openInBrowser, needing only the activity.
 */
package com.renrolin.android.dialog;

import android.app.Activity;
import android.view.View;
import com.renrolin.android.util.AppConstants;
import com.renrolin.android.util.AppUtil;

class OpenDefaultLinkListener implements View.OnClickListener { //NO_UCD
    private final Activity activity;

    OpenDefaultLinkListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AppUtil.openInBrowser(activity, AppConstants.BROWSE_URL);
    }
}
