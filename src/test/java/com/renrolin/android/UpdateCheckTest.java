/*
 * Tests the update check the app makes against the shared StubServer, both at start and from the
 * About dialog. The server's version is raised to 1.0.1 for one test and set back in a finally
 * block, because other tests use the same server. The recorded time of the last check decides
 * whether a start asks the server again. Dialogs are found by polling for the newest AlertDialog,
 * because the check answers in the background.
 */
package com.renrolin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.renrolin.android.storage.AppPreferences;

import stubs.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

	private static final Intent LAUNCH = new Intent(Intent.ACTION_MAIN);

	/**
	 * Polls until the newest dialog has this exact title, then returns that dialog. An older
	 * dialog with another title does not satisfy the wait, so the caller always gets the dialog
	 * the last action opened.
	 */
	private static AlertDialog dialogTitled(String title) throws Exception {
		Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The About dialog from the options menu, and its check button. */
	private static void checkFromAbout(MainActivity main) {
		// Opens About from the options menu, then clicks the check button inside the dialog that
		// just opened.
		shadowOf((Activity) main).clickMenuItem(R.string.label_mi_options_about);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.about_check).performClick();
	}

	@Test
	public void theStartOffersANewerVersionAtMostEverySixHoursAndItsDownloadIsInstalled() throws Exception {
		MainActivity first = Start.launch(LAUNCH).get();
		// The same version: nothing shown, the time of the check kept.
		Await.until(() -> AppPreferences.getInstance(first).getLastVersionCheckTime() > 0);
		// The first launch has already recorded a check time. A launch right after it must stay
		// silent, even though the server now offers 1.0.1.
		StubServer.startShared().setVersion("1.0.1");
		try {
			Start.launch(LAUNCH);
			// The sleep and the idle main looper give a background check time to post a dialog, so
			// the null assertion below is not met only because it came too early.
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(ShadowAlertDialog.getLatestAlertDialog());

			// Moves the last check exactly six hours into the past, so the next start counts the
			// interval as passed and asks the server.
			AppPreferences.getInstance(first).setLastVersionCheckTime(System.currentTimeMillis() - 6 * 3600000L);
			MainActivity main = Start.launch(LAUNCH).get();
			dialogTitled("New version").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Await.until(() -> shadowOf((Activity) main).peekNextStartedActivity() != null);
			Intent install = shadowOf((Activity) main).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			// Opens the downloaded file as a zip and reads version.txt. This proves the installed
			// file is the one the server built for 1.0.1.
			try (ZipFile apk = new ZipFile(new File(install.getData().getPath()))) {
				assertEquals("1.0.1", new String(apk.getInputStream(apk.getEntry("version.txt")).readAllBytes(), "UTF-8"));
			}
		} finally {
			StubServer.startShared().setVersion("1.0.0");
		}
	}

	@Test
	public void aboutSaysTheSameVersionIsUpToDateAndAServerErrorSaysSo() throws Exception {
		MainActivity main = Start.launch(LAUNCH).get();
		checkFromAbout(main);
		// With the server on the app's own version, About reports "Up to date". After OK, the
		// newest dialog is About again, which still holds its version view.
		dialogTitled("Up to date").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.about_version));

		// A failing check must show its own titled dialog with a fixed message, not the up-to-date
		// answer.
		Await.serverDown(() -> {
			checkFromAbout(main);
			assertEquals("The version information could not be read.",
					shadowOf(dialogTitled("Update check failed")).getMessage().toString());
		});
	}
}
