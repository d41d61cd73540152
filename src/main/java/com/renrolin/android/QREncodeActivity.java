/*
 * Overrides a() and b() to record the dark-theme flag and set the activity_qrencode layout,
 * keeping its lower text view in countdownText. A positive TIME_TO_LIVE_SECONDS_KEY extra starts a
 * CountdownThread that posts to CountdownTextHandler. onDestroy clears isCountingDown.
 */
package com.renrolin.android;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.google.zxing.client.androidlegacy.c.b_2;
import com.renrolin.android.dialog.OptionsMenuToggle;

public class QREncodeActivity extends b_2 {

	boolean isCountingDown = false;
	long startTimeMillis = 0;
	private boolean useDarkTheme = false;
	/** The lower text line shows the time left (CountdownTextHandler). */
	TextView countdownText = null;

	@Override
	protected void a() {
	    this.useDarkTheme = OptionsMenuToggle.requestWindowFeatureIfSupported(this);
	}
	
	@Override
	protected void b() {
		this.setContentView(R.layout.activity_qrencode);
		this.countdownText = (TextView) findViewById(R.id.zxinglegacy_encode_lower_text);
		OptionsMenuToggle.updateToggle(this, this.useDarkTheme, false);
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A missing extra (-1), zero or a negative value starts no countdown; e.g. 30 starts a
		// 30-second countdown with startTimeMillis set to now.
		int expirationSeconds = getIntent().getIntExtra("TIME_TO_LIVE_SECONDS_KEY", -1);
		if (expirationSeconds > 0) {
			isCountingDown = true;
			startTimeMillis = System.currentTimeMillis();
			
			// Created on the UI thread in onCreate, so CountdownTextHandler handles the thread's
			// messages there.
			Handler handler = new Handler(new CountdownTextHandler(this));
			new CountdownThread(this, expirationSeconds, handler).start();
		}
	}

	@Override
	protected void onDestroy() {
		isCountingDown = false;
		super.onDestroy();
	}

}
