package com.renrolin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.Adapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrolin.android.storage.DocumentFile;
import com.renrolin.android.util.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/** The first entry of the given type in the archives tab's first group. */
	private static int firstOfType(MainActivity main, int type) {
		main.getTabHost().setCurrentTab(2);
		int child = 0;
		while (((DocumentFile) main.archivesTab.adapter.getChild(0, child)).getType() != type) {
			child++;
		}
		return child;
	}

	/** The entry's context menu in the archives tab, and its item "Share by QR code". */
	private static DocumentFile transfer(MainActivity main, int child) {
		main.getTabHost().setCurrentTab(2);
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.archive_browser);
		list.expandGroup(0);
		shadowOf(Looper.getMainLooper()).idle();
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, child));
		list.showContextMenuForChild(list.getChildAt(flat - list.getFirstVisiblePosition()));
		Adapter menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getAdapter();
		for (int i = 0; i < menu.getCount(); i++) {
			if (((MenuItem) menu.getItem(i)).getItemId() == R.string.label_mi_archives_child_transfer) {
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
			}
		}
		return (DocumentFile) main.archivesTab.adapter.getChild(0, child);
	}

	/** The QR screen the upload starts. */
	private static Intent qrScreen(MainActivity main) throws Exception {
		Await.until(() -> shadowOf((Activity) main).peekNextStartedActivity() != null);
		Intent encode = shadowOf((Activity) main).getNextStartedActivity();
		assertEquals(QREncodeActivity.class.getName(), encode.getComponent().getClassName());
		return encode;
	}

	/** Scans the link and saves the record in the group the picker offers: the scanned group. */
	private static void scanBack(MainActivity main, String link, DocumentFile entry) throws Exception {
		ScanTest.scan(main, link);
		Await.until(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		File saved = new File(Environment.getExternalStorageDirectory(), "RenroLin/_scanned/" + entry.getFile().getName());
		assertEquals(new String(Files.readAllBytes(entry.getFile().toPath()), StandardCharsets.UTF_8),
				new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void aSharedRecordShowsItsLinkAsAQrCodeWithACountdownAndTheLinkScansBackIntoTheScannedGroup() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		MainActivity main = Start.launch(new Intent(Intent.ACTION_MAIN)).get();
		DocumentFile analysis = transfer(main, firstOfType(main, 2));
		Intent encode = qrScreen(main);
		String link = encode.getStringExtra("ENCODE_DATA");
		assertTrue(link, link.startsWith(AppConstants.SHARE_URL_PREFIX));
		assertEquals(600, encode.getIntExtra("TIME_TO_LIVE_SECONDS_KEY", -1));
		ActivityController<QREncodeActivity> qr = Robolectric.buildActivity(QREncodeActivity.class, encode).setup();
		assertNotNull(((ImageView) qr.get().findViewById(R.id.zxinglegacy_encode_image)).getDrawable());
		assertEquals(analysis.getBaseName(), ((TextView) qr.get().findViewById(R.id.zxinglegacy_encode_upper_text)).getText().toString());
		Await.until(() -> qr.get().countdownText.getText().toString().matches("Valid for (10 min 0|9 min 5\\d) s"));
		qr.pause().stop().destroy();
		scanBack(main, link, analysis);

		// A calculation goes through the other picker.
		DocumentFile calculation = transfer(main, firstOfType(main, 1));
		scanBack(main, qrScreen(main).getStringExtra("ENCODE_DATA"), calculation);
	}

	@Test
	public void aFailedUploadShowsItsMessage() throws Exception {
		MainActivity main = Start.launch(new Intent(Intent.ACTION_MAIN)).get();
		Await.serverDown(() -> {
			transfer(main, 0);
			Await.until(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		});
		assertEquals("The record could not be shared: network error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
