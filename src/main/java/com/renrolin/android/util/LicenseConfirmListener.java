/*
 * Defers a save until the user confirms. Every value that recordWithType2 needs is captured at
 * construction, so the record uses the category, name, content and label that were present when
 * the dialog was built.
 */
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

    /**
     * Final, so the save target cannot change between showing the dialog and the click.
     */
    private final SkeletonStorage storage;

    private final String category;

    private final String name;
    private final String content;

    private final String label;

    LicenseConfirmListener(AnalysisSaveListener saveListener, Activity activity, SkeletonStorage storage, String category, String name, String content, String label) {
        this.saveListener = saveListener;
        this.activity = activity;
        this.storage = storage;
        this.category = category;
        this.name = name;
        this.content = content;
        this.label = label;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        // Cancelling first means the dialog is already closed if recordWithType2 throws.
        dialog.cancel();
        AppUtil.recordWithType2(this.activity, this.storage, this.category, this.name, this.content, this.label);
    }
}
