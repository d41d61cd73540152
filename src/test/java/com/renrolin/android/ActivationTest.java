/*
 * Checks serial activation reached from About under Robolectric. A serial with a wrong two-digit
 * check is refused on the device without a server call, while a well-formed serial goes to the
 * licence server and is refused there. Both paths end in the same refusal, whose OK reopens the
 * entry with the serial kept, and neither stores anything.
 */
package com.renrolin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import com.renrolin.android.storage.AppPreferences;
import com.renrolin.android.storage.FavoriteResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivationTest {

	/** Types serial key by key into the emptied serial field, checks its grouping, and taps Activate. */
	private static void activate(String serial) {
		// Works on the latest alert, so the serial dialog must be the one on top when this is
		// called.
		AlertDialog entry = ShadowAlertDialog.getLatestAlertDialog();
		EditText code = (EditText) entry.findViewById(R.id.grouped_code_code);
		code.setText("");
		for (char c : serial.toCharArray()) {
			// KEYCODE_0 plus the digit gives that digit's key code, so the serial may hold only
			// digits.
			code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + c - '0'));
		}
		// The field groups the digits as they are typed, with a space after every four digits that
		// another digit follows, so 12345678 reads 1234 5678.
		assertEquals(serial.replaceAll("(\\d{4})(?=\\d)", "$1 "), code.getText().toString());
		entry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps OK on the refusal, which opens the serial dialog again with the serial in it. */
	private static void retry(String serial) {
		AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("The serial number is not correct.", shadowOf(refusal).getMessage().toString());
		refusal.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		EditText code = (EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.grouped_code_code);
		// Spaces are removed before comparing because the reopened field shows the grouped form.
		assertEquals(serial, code.getText().toString().replace(" ", ""));
	}

	@Test
	public void aWrongCheckDigitIsRefusedAtOnceAndAWellFormedSerialIsRefusedByTheLicenceServer() throws Exception {
		MainActivity main = Start.launch(new Intent(Intent.ACTION_MAIN)).get();
		shadowOf((Activity) main).clickMenuItem(R.string.label_mi_options_about);
		// The reload button on About opens the serial dialog that activate then fills.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.about_reload).performClick();

		String digits = "123456789012345678";
		// The check pair is abs(hashCode) mod 100 written as two digits, so 7 becomes 07 and the
		// serial has 20 digits.
		String wellFormed = digits + String.format("%02d", Math.abs(digits.hashCode()) % 100);
		// Adding one before the mod always gives a different pair, with 99 wrapping to 00, so this
		// serial always fails the local check.
		String wrong = digits + String.format("%02d", (Math.abs(digits.hashCode()) + 1) % 100);
		activate(wrong);
		// The absence of a progress dialog shows the refusal came without asking the server.
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog));
		retry(wrong);

		activate(wellFormed);
		// Sent to the licence stand-in: the progress dialog shows until its answer.
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
		// ProgressDialog is itself an AlertDialog, so this waits until a dialog other than the
		// progress one, the refusal, is the latest.
		Await.until(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		retry(wellFormed);
		// A refused serial leaves no current favourite and no licence data behind.
		assertNull(FavoriteResolver.getInstance(main).getCurrent());
		assertNull(AppPreferences.getInstance(main).getLicenseData());
	}
}
