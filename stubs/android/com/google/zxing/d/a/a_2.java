// Stand-in for the scan/encode intent helper of zxing's Android layer (com.google.zxing.d.a.a_2, not served
// by any registry): only the members QrIntentIntegrator and AppUtil call. A scan is started for a result with
// REQUEST_CODE; the capture activity answers RESULT_OK with the text in the SCAN_RESULT extra.
package com.google.zxing.d.a;

import android.app.Activity;
import android.content.Intent;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class a_2 {
	public static final int REQUEST_CODE = 0x0000c0de;

	private final Activity activity;
	private final Map<String, Object> extras = new LinkedHashMap<String, Object>();

	public a_2(Activity activity) {
		this.activity = activity;
	}

	/** The capture activity. */
	protected abstract Class a();

	/** The encode activity. */
	protected abstract Class b();

	/** Adds an extra to the intents this helper starts. */
	public final void a(String key, Object value) {
		extras.put(key, value);
	}

	/** Shows text as a QR code in the encode activity. */
	public final void a(String text) {
		Intent intent = withExtras(new Intent(activity, b()));
		intent.putExtra("ENCODE_DATA", text);
		activity.startActivity(intent);
	}

	/** Clears the extras set so far. */
	public final void c() {
		extras.clear();
	}

	/** Starts the capture activity for a result. */
	public final void d() {
		Intent intent = withExtras(new Intent(activity, a()));
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	private Intent withExtras(Intent intent) {
		for (Map.Entry<String, Object> e : extras.entrySet()) {
			if (e.getValue() instanceof Integer) {
				intent.putExtra(e.getKey(), ((Integer) e.getValue()).intValue());
			} else {
				intent.putExtra(e.getKey(), String.valueOf(e.getValue()));
			}
		}
		return intent;
	}
}
