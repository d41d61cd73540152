/*
 * Dialog button that closes the dialog and asks the system for write access to external storage.
 * The answer arrives at the activity with request code 43968.
 */
package com.renrolin.android;

import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

final class StoragePermissionListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    StoragePermissionListener(final MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int i) {
        dialogInterface.cancel();
        ActivityCompat.requestPermissions(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 43968);
    }
}
