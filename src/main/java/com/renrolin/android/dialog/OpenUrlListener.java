/*
 * Click handler for the About dialog's browse button that opens the URL given at construction
 * through AppUtil.openInBrowser.
 */
package com.renrolin.android.dialog;

import android.app.Activity;
import android.view.View;
import com.renrolin.android.util.AppUtil;

class OpenUrlListener implements View.OnClickListener { //NO_UCD
	private final Activity activity;
	private final String url;

	OpenUrlListener(Activity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	@Override
	public void onClick(View v) {
		AppUtil.openInBrowser(activity, url);
	}
}
