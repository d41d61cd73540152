/*
 * Drives the About dialog of the main screen under Robolectric, with the Steps helpers running
 * pending main-thread work and reading the latest dialog. The single test checks the version and
 * build texts, then follows the update check, which closes About and shows its answer in a later
 * dialog, and ends by opening the serial entry through the reload button.
 */
package com.renrolin.android;

import static com.renrolin.android.Steps.dialog;
import static com.renrolin.android.Steps.idle;
import static com.renrolin.android.Steps.message;
import static com.renrolin.android.Steps.onTab;
import static com.renrolin.android.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	/**
	 * Clicks the About menu item and runs pending main-thread work so the dialog exists, then
	 * returns the latest dialog.
	 */
	private static AlertDialog about(Activity activity) {
		shadowOf(activity).clickMenuItem(R.string.label_mi_options_about);
		idle();
		return dialog();
	}

	@Test
	public void showsTheVersionAndTheUnlicensedStateAndStartsTheUpdateCheckAndTheSerialEntry() throws Exception {
		MainActivity activity = onTab(0);
		AlertDialog about = about(activity);
		assertEquals("Version 1.0.0", text(about, R.id.about_version));
		assertEquals(activity.getString(R.string.backend_generic), text(about, R.id.about_apk_build));
		assertTrue(about.findViewById(R.id.about_reload).isShown());

		// The check asks the server stand-in on a worker; its answer comes back as a dialog.
		about.findViewById(R.id.about_check).performClick();
		assertFalse(about.isShowing());
		// Polls up to 200 times at 20 ms, about four seconds, while the closed About is still the
		// latest dialog. If no answer arrives, the next assertion fails.
		for (int i = 0; i < 200 && dialog() == about; i++) {
			Thread.sleep(20);
			idle();
		}
		assertEquals(activity.getString(R.string.messages_updating_latestversion), message(dialog()));

		// About is opened again because the update check closed the first one.
		about = about(activity);
		about.findViewById(R.id.about_reload).performClick();
		idle();
		assertFalse(about.isShowing());
		assertEquals(activity.getString(R.string.grouped_code_title), String.valueOf(shadowOf(dialog()).getTitle()));
		assertTrue(text(dialog(), R.id.grouped_code_identifier).length() > 0);
	}
}
