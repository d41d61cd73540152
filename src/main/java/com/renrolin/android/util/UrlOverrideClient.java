/*
 * Takes over every link navigation in a WebView. URLs that MapService reports as supported start
 * its navigation, and all others go to whatever app handles an ACTION_VIEW intent.
 */
package com.renrolin.android.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renrolin.android.geo.MapService;

class UrlOverrideClient extends WebViewClient {
	@Override
	public boolean shouldOverrideUrlLoading(WebView webview, String url) {
		MapService mapService = MapService.getInstance();
		try {
			if (mapService != null && mapService.isSupported(url)) {
				mapService.startNavigation(webview.getContext(), url);
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				Context context = webview.getContext();
				context.startActivity(intent);
			}
		} catch (ActivityNotFoundException e) {
			// No installed app handles this link, map links included; leave it unopened.
		}
		// Returning true on every path keeps the WebView from loading the URL itself, even when no
		// app opened it.
		return true;
	}
}
