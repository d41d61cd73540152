/*
 * Subclass of a_2 that returns QRCaptureActivity from a() and QREncodeActivity from b(), passing
 * the activity to a_2's constructor.
 */
package com.renrolin.android.util;

import android.app.Activity;

import com.google.zxing.d.a.a_2;
import com.renrolin.android.QRCaptureActivity;
import com.renrolin.android.QREncodeActivity;

public class QrIntentIntegrator extends a_2 {
	public QrIntentIntegrator(Activity activity) {
		super(activity);
	}

	@Override
	protected Class a() {
		return QRCaptureActivity.class;
	}

	@Override
	protected Class b() {
		return QREncodeActivity.class;
	}
}
