/*
 * Click handler for the About header image that opens its URL through AppUtil.openUrl, whereas
 * OpenUrlListener uses AppUtil.openInBrowser.
 */
package com.renrolin.android.dialog;

import android.app.Activity;
import android.view.View;
import com.renrolin.android.util.AppUtil;

class LaunchUrlListener implements View.OnClickListener { //NO_UCD
	private final Activity activity;
	private final String url;

	LaunchUrlListener(Activity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	@Override
	public void onClick(View v) {
		AppUtil.openUrl(activity, url);
	}
}
