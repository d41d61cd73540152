/*
 * Applies the same preference update as OptOutCallback without any navigation afterwards. It
 * closes the dialog and saves !checked, so ticking the box sets confirm-on-exit to false.
 */
package com.renrolin.android.util;

import android.content.DialogInterface;

import com.renrolin.android.dialog.CheckboxCallback;
import com.renrolin.android.storage.AppPreferences;

class PreferenceToggleCallback implements CheckboxCallback {

    private final AppPreferences preferences;

    PreferenceToggleCallback(AppPreferences preferences) {
        this.preferences = preferences;
    }

    @Override // com.renrolin.android.dialog.CheckboxCallback
    public void onChecked(DialogInterface dialog, boolean checked) {
        dialog.cancel();
        this.preferences.setConfirmOnExit(!checked);
    }
}
