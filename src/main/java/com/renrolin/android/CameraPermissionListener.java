/*
 * Starts QR reading from the QR tab's button. On API level M and above it first checks that the
 * camera permission is granted and asks for it if not. Older versions go straight to
 * AppUtil.resetQrCode.
 */
package com.renrolin.android;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.renrolin.android.util.AppConstants;
import com.renrolin.android.util.AppUtil;

/**
 * Listener to ask for start read QR.
 */
class CameraPermissionListener implements View.OnClickListener {
    final QrCodeTabContent parent;
    private final MainActivity activity;

    CameraPermissionListener(QrCodeTabContent parent, MainActivity activity) {
        this.parent = parent;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (AppConstants.SDK_VERSION >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) ==
                    PackageManager.PERMISSION_GRANTED) {
                AppUtil.resetQrCode(activity);
            } else {
                // Requests camera access with request code 43969. The outcome is delivered to the
                // activity's permission-result callback, not back here, so resetQrCode is not
                // called on this path.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                        43969);
            }
        } else {
            AppUtil.resetQrCode(activity);
        }
    }
}
