// Stand-in for the encode activity of zxing's Android layer (com.google.zxing.client.androidlegacy.c.b_2, not
// served by any registry): it draws the QR code of the ENCODE_DATA extra with zxing core into the ImageView
// "zxinglegacy_encode_image" of the subclass's layout, with the upper and lower texts in the TextViews
// "zxinglegacy_encode_upper_text" and "zxinglegacy_encode_lower_text". Hooks: a() before the content, b() sets it.
package com.google.zxing.client.androidlegacy.c;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public abstract class b_2 extends Activity {

	/** Called before the content view is set (window features). */
	protected abstract void a();

	/** Sets the content view. */
	protected abstract void b();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		a();
		b();
		String text = getIntent().getStringExtra("ENCODE_DATA");
		Bitmap bitmap = null;
		try {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			bitmap = text == null || text.length() == 0 ? null
					: toBitmap(new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0),
							Math.min(dm.widthPixels, dm.heightPixels) * 7 / 8);
		} catch (WriterException e) {
			bitmap = null;
		}
		if (bitmap == null) {
			Toast.makeText(this, resource("string", "zxinglegacy_msg_encode_contents_failed"), Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		((ImageView) findViewById(resource("id", "zxinglegacy_encode_image"))).setImageBitmap(bitmap);
		showText("zxinglegacy_encode_upper_text", getIntent().getStringExtra("ZXINGLEGACY_ENCODE_INIT_UPPER_TEXT_KEY"));
		showText("zxinglegacy_encode_lower_text", getIntent().getStringExtra("ZXINGLEGACY_ENCODE_INIT_LOWER_TEXT_KEY"));
	}

	/** Scales the code's modules up to fit side pixels, black on white. */
	private static Bitmap toBitmap(BitMatrix matrix, int side) {
		int scale = Math.max(1, side / matrix.getWidth());
		int width = matrix.getWidth() * scale;
		int height = matrix.getHeight() * scale;
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = matrix.get(x / scale, y / scale) ? 0xFF000000 : 0xFFFFFFFF;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	private void showText(String id, String text) {
		TextView view = (TextView) findViewById(resource("id", id));
		if (view != null) {
			view.setText(text);
		}
	}

	private int resource(String type, String name) {
		return getResources().getIdentifier(name, type, getPackageName());
	}
}
