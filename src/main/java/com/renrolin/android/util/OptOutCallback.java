/*
 * Checkbox dialog callback that closes the dialog and stores the inverse of the checkbox as the
 * confirm-on-exit preference. It then calls AppUtil.exitOrMain with the activity.
 */
package com.renrolin.android.util;

import android.app.Activity;
import android.content.DialogInterface;

import com.renrolin.android.dialog.CheckboxCallback;
import com.renrolin.android.storage.AppPreferences;

class OptOutCallback implements CheckboxCallback {

    private final AppPreferences preferences;

    private final Activity activity;

    OptOutCallback(AppPreferences preferences, Activity activity) {
        this.preferences = preferences;
        this.activity = activity;
    }

    @Override // com.renrolin.android.dialog.CheckboxCallback
    public void onChecked(DialogInterface dialog, boolean checked) {
        dialog.cancel();
        // Inverted, so ticking the box turns confirmation off.
        this.preferences.setConfirmOnExit(!checked);
        AppUtil.exitOrMain(this.activity);
    }
}
