package com.renrolin.android.util;

import android.app.Activity;
import android.content.DialogInterface;

import com.renrolin.android.storage.SkeletonStorage;

/**
 * Button handler that closes the dialog, then passes the activity, storage and four texts to
 * AppUtil.recordWithType2.
 */
class LicenseConfirmListener implements DialogInterface.OnClickListener {

    final AnalysisSaveListener saveListener;

    private final Activity activity;

    private final SkeletonStorage storage;

    private final String firstText;

    private final String secondText;
    private final String thirdText;

    private final String fourthText;

    LicenseConfirmListener(AnalysisSaveListener saveListener, Activity activity, SkeletonStorage storage, String firstText, String secondText, String thirdText, String fourthText) {
        this.saveListener = saveListener;
        this.activity = activity;
        this.storage = storage;
        this.firstText = firstText;
        this.secondText = secondText;
        this.thirdText = thirdText;
        this.fourthText = fourthText;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        // The dialog closes first, whichever button was pressed; the button index is never read.
        dialog.cancel();
        AppUtil.recordWithType2(this.activity, this.storage, this.firstText, this.secondText, this.thirdText, this.fourthText);
    }
}
