/*
 * Refreshes the settings screen's summary each time the k_EXPORT_HTM_TEMPLATE preference changes;
 * changes to every other key are ignored.
 */
package com.renrolin.android;

import android.content.SharedPreferences;

class SettingsPrefsListener implements SharedPreferences.OnSharedPreferenceChangeListener {
   final SettingsActivity activity;

   SettingsPrefsListener(SettingsActivity activity) {
      this.activity = activity;
   }

   public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
      if("k_EXPORT_HTM_TEMPLATE".equals(key)) {
         this.activity.updateSummary();
      }

   }
}
