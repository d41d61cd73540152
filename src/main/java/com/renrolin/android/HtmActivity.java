/*
 * Shows a page in a WebView, with a title and URL read from intent extras and a button wired to
 * FinishOnClickListener2. The back key first walks the WebView's history and only falls back to
 * the default handling when there is none. Error-reporting sessions are opened in onResume and
 * closed in onPause.
 */
package com.renrolin.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.renrolin.android.reporting.ErrorReporter;
import com.renrolin.android.util.AppUtil;
import com.renrolin.android.util.ViewFinder;
import com.renrolin.common.StringUtils;

public class HtmActivity extends Activity
{
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AppUtil.checkInstallIntegrity((Context) this);
		this.setContentView(R.layout.activity_zip);
		ViewFinder.findButton(this, R.id.buttonOriginalActivity).setOnClickListener(new FinishOnClickListener2(this));
		
		final Intent intent = getIntent();
		final String title = intent.getStringExtra(AppUtil.decryptRsa((Context) this, "cftyvAXELjKBT6BE5WVlwrELd9ZKlKLp86FYmEaixQwu+9QBsZfghakH8c/5BzPSWGck4X6VlvvMJXlRVmKusCl7MU12+iLrS7uKSNqNVDr6h35gfUTgxcNfpplyYvbPWAJ4WCnydfwFi7IbjmVvWYd868cEEbXwiciTT/bJsHsIN3hDNm+6X3vJ8CG3j/EbfP4VEupEe4ZWuurBAjo2wdtmuC+M2X9wETvRjhhCpGEpHeYls/GQsqoXt2zU6ylM5OsSHmoIKFYVmLBqNYWHuxBKWm37j2NWrDv4o4XD+1h+WRNT9SXLPuzSqr0nISO8nlJu2zx+C51h1b/9YmJNJg=="));
		final String url = intent.getStringExtra(AppUtil.decryptRsa((Context) this, "cVyuN/ekX53zBqn6mn+Z+MGNO38p3LIoA+t2MGvdLEfQ6QZ5i1h8AXIysiQaQYRPA7y9LsSPl8aPfMZyFIKp6tPxHmCHQd9zNtDWhG+AfOFy8PifyWFo5a8wapfFGXIrZLZxI1Xwtf/Ha/pliyU4KRkY9qdRFYiSrMcupgysgxXrCjxSk2YLrOAM5F2dq3v3DKB175QlaGfBKWugnWZEMhEyyP8Kzkd4zU7Ts7MwQ4HNY4lm+BLQMefDR7P7EYQeuaRjfdzffdGzZ2tZiIQ6k09hUh4UOG9GS7NEiN/9LPzQKpPXjJVFq/2qaOhoqh8K50CwzrgW/XyW8c0b8tgPiQ=="));
		
		final TextView tv = ViewFinder.findTextView(this, R.id.textViewInfo);
		// A null or empty title removes the info view from the layout rather than showing blank
		// text.
		if (StringUtils.isNotEmpty(title)) {
			tv.setText(title);
		} else {
			AppUtil.hideGone(tv);
		}
		
		final WebView wv = ViewFinder.findWebView(this, R.id.webView);
		
		WebSettings settings = wv.getSettings();
		// JavaScript runs in the loaded page, and AlertWebChromeClient receives the WebView's
		// chrome callbacks.
		settings.setJavaScriptEnabled(true);
		wv.setWebChromeClient(new AlertWebChromeClient(this));
		settings.setBuiltInZoomControls(true);
		
		wv.loadUrl(url);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret = false;
		
		// Each back press steps back one history entry while canGoBack is true; other keys, and
		// back with no history, go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			WebView wv = ViewFinder.findWebView(this, R.id.webView);
			if (wv.canGoBack()) {
				wv.goBack();
				ret = true;
			}
		}
		if (!ret) ret = super.onKeyDown(keyCode, event);
		
		return ret;
	}
	
	@Override
	protected void onPause()
	{
		ErrorReporter.endSession(this);
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		ErrorReporter.startSession(this);
	}
}
