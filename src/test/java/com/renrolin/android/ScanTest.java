package com.renrolin.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.d.a.a_2;
import com.google.zxing.qrcode.QRCodeWriter;
import com.renrolin.android.util.AppConstants;
import com.renrolin.common.HttpRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

	/** A picture of the QR code of text, as a camera would see it. */
	private static Uri picture(String text) throws Exception {
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		BufferedImage image = new BufferedImage(code.getWidth(), code.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				image.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
			}
		}
		File file = File.createTempFile("code", ".png", RuntimeEnvironment.getApplication().getCacheDir());
		ImageIO.write(image, "png", file);
		return Uri.fromFile(file);
	}

	/** The QR tab's scan button; the capture activity reads the picture of text and answers MainActivity. */
	static void scan(MainActivity main, String text) throws Exception {
		main.getTabHost().setCurrentTab(1);
		main.findViewById(R.id.startreadqr).performClick();
		ShadowActivity.IntentForResult capture = shadowOf((Activity) main).getNextStartedActivityForResult();
		assertEquals(QRCaptureActivity.class.getName(), capture.intent.getComponent().getClassName());
		assertEquals(a_2.REQUEST_CODE, capture.requestCode);
		shadowOf((Activity) main).clearNextStartedActivities();
		Activity scanner = Robolectric.buildActivity(QRCaptureActivity.class, new Intent(capture.intent).setData(picture(text))).setup().get();
		assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
		shadowOf((Activity) main).receiveResult(capture.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
	}

	private static Intent started(Activity activity) throws Exception {
		Await.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void theScanAsksForTheCameraAndAScannedScriptLinkOpensTheScriptInTheAnalysisScreen() throws Exception {
		MainActivity main = Start.launch(new Intent(Intent.ACTION_MAIN)).get();
		main.getTabHost().setCurrentTab(1);
		main.findViewById(R.id.startreadqr).performClick();
		assertEquals(43969, shadowOf((Activity) main).getLastRequestedPermission().requestCode);
		main.onRequestPermissionsResult(43969, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals(main.getString(R.string.title_scan_no_permission_camera), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		main.onRequestPermissionsResult(43969, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals(QRCaptureActivity.class.getName(), shadowOf((Activity) main).getNextStartedActivityForResult().intent.getComponent().getClassName());

		scan(main, "http://www.vendor.example/e/2");
		Intent anlz = started(main);
		assertEquals(AnlzActivity.class.getName(), anlz.getComponent().getClassName());
		assertEquals(2, anlz.getIntExtra("startFrom", -1));
		String record = HttpRequest.createDefault().fetch(AppConstants.SERVER_URL + "/e/2", null, false).getBody();
		assertEquals(new JSONObject(record).getString("content"), anlz.getStringExtra("content"));
	}

	@Test
	public void aPageLinkOpensTheBrowserAnotherUrlCanBeCopiedAndTextIsShown() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		MainActivity main = Start.launch(new Intent(Intent.ACTION_MAIN)).get();
		scan(main, "http://www.vendor.example/p/3");
		Intent browser = started(main);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(AppConstants.SERVER_URL + "/#item3", browser.getDataString());

		scan(main, "https://example.org/a/b");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		scan(main, "6 * 7 = 42");
		assertEquals("The code holds this text:\n6 * 7 = 42", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("https://example.org/a/b", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void aRecordTheServerDoesNotHoldShowsItsMessage() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		MainActivity main = Start.launch(new Intent(Intent.ACTION_MAIN)).get();
		scan(main, "http://www.vendor.example/i/999");
		Await.until(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals("No such item: 999", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
