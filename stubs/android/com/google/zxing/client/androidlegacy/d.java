// Stand-in for the capture activity of zxing's Android layer (com.google.zxing.client.androidlegacy.d, not
// served by any registry). A camera is a device, so in its place this decodes the picture file named by the
// intent's data (a path or file: URI) with zxing core and answers as a scan does: RESULT_OK with the text in
// the SCAN_RESULT extra (and SCAN_RESULT_FORMAT). With no picture, or none with a code in it, it shows
// zxinglegacy_msg_default_status in the TextView "zxinglegacy_status_view" and waits; Back cancels.
// Hooks: d() before the content, e() sets it.
package com.google.zxing.client.androidlegacy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public abstract class d extends Activity {

	/** Called before the content view is set (window features). */
	protected abstract void d();

	/** Sets the content view. */
	protected abstract void e();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		d();
		e();
		Result result = getIntent().getData() == null ? null : decode(getIntent().getData().getPath());
		if (result == null) {
			TextView status = (TextView) findViewById(getResources().getIdentifier("zxinglegacy_status_view", "id", getPackageName()));
			if (status != null) {
				status.setText(getResources().getIdentifier("zxinglegacy_msg_default_status", "string", getPackageName()));
			}
			return;
		}
		Intent data = new Intent("com.google.zxing.client.android.SCAN");
		data.putExtra("SCAN_RESULT", result.getText());
		data.putExtra("SCAN_RESULT_FORMAT", result.getBarcodeFormat().toString());
		setResult(RESULT_OK, data);
		finish();
	}

	/** The QR code in the picture at path, or null. */
	private static Result decode(String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return null;
		}
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))));
		} catch (ReaderException e) {
			return null;
		}
	}
}
