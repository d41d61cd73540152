/*
 * Keeps the summary of the export template list preference matched to its stored value on a screen
 * built from an XML preference resource. onCreate maps summary keys to display texts, finds the
 * preference and creates the change listener. onResume refreshes the summary and registers that
 * listener with the shared preferences, and onPause unregisters it, so it only listens while the
 * screen is in the foreground.
 */
package com.renrolin.android;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import com.renrolin.android.reporting.ErrorReporter;
import com.renrolin.android.storage.AppPreferences;
import com.renrolin.android.util.AppUtil;
import com.renrolin.android.util.ViewFinder;

import java.util.HashMap;
import java.util.Map;

/**
 * A {@link PreferenceActivity} that presents the application settings.
 */
public class SettingsActivity extends PreferenceActivity {

    /**
     * Values for summary display.
     */
    private Map summaries = null;

    /**
     * The list preference that changes its summary.
     */
    private ListPreference exportTemplatePref = null;

    /**
     * The active preference listener.
     */
    private SettingsPrefsListener prefListener = null;

    /**
     * Updates the current preference summary.
     */
    final void updateSummary() {
        AppPreferences prefs = AppPreferences.getInstance(this);
        String value = prefs.getExportTemplate();
        // Needs summaries and exportTemplatePref, so it must run after onCreate; a stored value
        // with no key in the map sets a null summary.
        exportTemplatePref.setSummary((String) summaries.get(value));
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(final Bundle saved) {
        super.onCreate(saved);

        AppUtil.isRootActivity(this);
        addPreferencesFromResource(R.xml.preferences);
        // Values for summary and summary update.
        summaries = new HashMap();
        String[] keys = ViewFinder.getStringArray2(this,
                R.array.summary_keys_key_export);
        String[] values = ViewFinder.getStringArray2(this,
                R.array.summary_keys_value_export);
        // Pairs the two arrays by index, so the values array must be at least as long as keys; for
        // a duplicate key the later value wins.
        for (int x = 0; x < keys.length; x++) {
            summaries.put(keys[x], values[x]);
        }
        exportTemplatePref = (ListPreference)
                getPreferenceScreen().findPreference("k_EXPORT_HTM_TEMPLATE");
        prefListener = new SettingsPrefsListener(this);
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onPause() {
        // Stop listening to changes.
        getPreferenceScreen().
                getSharedPreferences().
                unregisterOnSharedPreferenceChangeListener(prefListener);

        ErrorReporter.endSession(this);
        super.onPause();
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onResume() {
        super.onResume();
        ErrorReporter.startSession(this);

        // Make sure that the summary is up to date.
        updateSummary();
        // Registered after the summary refresh so later changes start from a current summary.
        getPreferenceScreen().
                getSharedPreferences().
                registerOnSharedPreferenceChangeListener(prefListener);
    }
}
