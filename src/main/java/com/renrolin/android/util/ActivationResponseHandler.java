/*
 * Runs on the Handler that LicenseCodeCallback creates and turns the activation reply into one of
 * four outcomes. A failed SearchResult shows a status dialog with ServerErrorRetryListener. A body
 * that does not parse to a map gets ResponseErrorRetryListener, and a map without success true and
 * a String licenseData gets LicenseFailRetryListener. Otherwise the license is saved and a
 * confirmation alert is shown.
 */
package com.renrolin.android.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.renrolin.android.storage.AppPreferences;
import com.renrolin.android.storage.SkeletonStorage;
import com.renrolin.common.Parser;
import com.renrolin.common.SearchResult;

import java.util.Map;

class ActivationResponseHandler implements Handler.Callback {

    final LicenseCodeCallback callback;

    private final ProgressDialog progressDialog;

    private final Activity activity;

    private final String serial;
    private final int mode;

    ActivationResponseHandler(LicenseCodeCallback callback, ProgressDialog progressDialog, Activity activity, String serial, int mode) {
        this.callback = callback;
        this.progressDialog = progressDialog;
        this.activity = activity;
        this.serial = serial;
        this.mode = mode;
    }

    @Override // android.os.Handler.Callback
    public boolean handleMessage(Message message) {
        if(message.what == 0) {
            // Index 0 of the Object array is where ActivationRequestCallback puts the
            // SearchResult.
            SearchResult searchResult = (SearchResult)((Object[])message.obj)[0];
            // The progress dialog is cancelled before any branch, so it closes whichever outcome
            // follows.
            this.progressDialog.cancel();
            if(searchResult.isSuccess()) {
                Object parsed = Parser.getInstance().parse(searchResult.getBody());
                if(!Parser.isMap(parsed)) {
                    AppUtil.showConfirmDialog(this.activity, 2131493115, 2131493123, new ResponseErrorRetryListener(this, this.activity, this.serial, this.mode));
                }
                else {
                    Map map = (Map)parsed;
                    Object licenseData = map.get("licenseData");
                    // success must be the Boolean true, so a string "true" or a missing key counts
                    // as failure, and a licenseData that is null or not a String fails too.
                    if(!Boolean.TRUE.equals(map.get("success")) || licenseData == null || !(licenseData instanceof String)) {
                        AppUtil.showConfirmDialog(this.activity, 2131493115, 2131493123, new LicenseFailRetryListener(this, this.activity, this.serial, this.mode));
                    }
                    else {
                        String license = (String)licenseData;
                        AppPreferences.getInstance(this.activity).setLicenseData(license);
                        SkeletonStorage storage = SkeletonStorage.getInstance(this.activity);
                        // The license always goes into preferences, but into SkeletonStorage only
                        // when its write state reports success; the alert is shown in both cases.
                        if(storage.getWriteState().isSuccessful()) {
                            storage.writeLicense(license);
                        }
                        AppUtil.showAlertText(this.activity, ViewFinder.getString2(this.activity, 2131493115), ViewFinder.getString2(this.activity, 2131493121));
                    }
                }
            }
            else {
                AppUtil.showTitledTextDialog(this.activity, 2131493115, AppUtil.buildStatusMessage(this.activity, 2131493122, searchResult), new ServerErrorRetryListener(this, this.activity, this.serial, this.mode));
            }
        }
        // Returning true marks every message as handled, including ones whose what is not 0, which
        // are otherwise ignored.
        return true;
    }
}
