package com.renrolin.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrolin.android.storage.AppPreferences;
import com.renrolin.android.storage.SkeletonStorage;

import stubs.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The start (README): does the host's part and no more. A device with mounted external storage
 * and the storage permission granted starts the launcher activity as Android does, the main
 * looper runs until the main screen is up, and the visible texts of the window's views are
 * printed, one a line. The app's servers are the stand-in (stubs/server); the signing checks are
 * passed by ShadowAppUtil (robolectric.properties).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/** Starts MainActivity in a fresh process (the app's singletons forgotten) and runs its startup. */
	static ActivityController<MainActivity> launch(Intent intent) throws Exception {
		StubServer.startShared();
		for (Class<?> c : new Class<?>[] {AppPreferences.class, SkeletonStorage.class}) {
			Field instance = c.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		// The storage extraction runs on a worker thread while the splash fades on the main looper.
		View main = controller.get().findViewById(R.id.main_layout);
		for (int i = 0; i < 100 && !main.isShown(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	private static void printTexts(View view) {
		if (view.isShown()) {
			if (view instanceof TextView && ((TextView) view).getText().length() != 0) {
				System.out.println(((TextView) view).getText());
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					printTexts(((ViewGroup) view).getChildAt(i));
				}
			}
		}
	}

	@Test
	public void start() throws Exception {
		printTexts(launch(new Intent(Intent.ACTION_MAIN)).get().getWindow().getDecorView());
	}
}
