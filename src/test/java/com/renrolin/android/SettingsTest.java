package com.renrolin.android;

import static com.renrolin.android.Steps.dialog;
import static com.renrolin.android.Steps.idle;
import static com.renrolin.android.Steps.nextStarted;
import static com.renrolin.android.Steps.onTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.renrolin.android.storage.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void theSettingsScreenShowsAndStoresTheTemplateBrowserWelcomeAndExitSettings() throws Exception {
		MainActivity main = onTab(0);
		// A template no longer offered has no summary.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putString("k_EXPORT_HTM_TEMPLATE", "Fancy").commit();
		shadowOf((Activity) main).clickMenuItem(R.string.label_mi_options_settings);
		Intent intent = nextStarted(main);
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		PreferenceScreen screen = settings.getPreferenceScreen();
		assertEquals(4, screen.getPreferenceCount());
		assertEquals(settings.getString(R.string.setting_title_export_htm_template), screen.getPreference(2).getTitle());
		assertNull(screen.getPreference(2).getSummary());

		AppPreferences prefs = AppPreferences.getInstance(settings);
		screen.onItemClick(settings.getListView(), null, 2, 0);
		// Picking an entry posts the dialog's dismissal to its window, which this host does not
		// attach; the dismissal is done here.
		dialog().getListView().performItemClick(null, 0, 0);
		dialog().dismiss();
		idle();
		assertEquals("Basic", prefs.getExportTemplate());
		assertEquals("Basic: the title, the inputs and the results", screen.getPreference(2).getSummary());

		for (int i : new int[] {0, 1, 3}) {
			screen.onItemClick(settings.getListView(), null, i, 0);
		}
		assertFalse(prefs.isShowWelcome());
		assertFalse(prefs.isConfirmOnExit());
		assertFalse(prefs.isUseEmbeddedBrowser());
	}
}
