/*
 * Overrides d() to record whether requestWindowFeatureIfSupported reports a dark theme, and e() to
 * set the activity_qrcapture layout and update the toggle with that flag.
 */
package com.renrolin.android;

import com.google.zxing.client.androidlegacy.d;
import com.renrolin.android.dialog.OptionsMenuToggle;

public class QRCaptureActivity extends d {

	private boolean useDarkTheme = false;

	@Override
	protected void d() {
		this.useDarkTheme = OptionsMenuToggle.requestWindowFeatureIfSupported(this);
	}
	
	@Override
	protected void e() {
		this.setContentView(R.layout.activity_qrcapture);
		OptionsMenuToggle.updateToggle(this, this.useDarkTheme, false);
	}
	
}
