/*
 * Checks the export name entered in the name dialog and, if it passes, writes the item into the
 * chosen folder through MainActivity.saveItemWithType. An invalid name shows an alert whose
 * listener reopens the choice dialog with the same inputs. An existing entry triggers an overwrite
 * question whose yes and no listeners either save or reopen that dialog. reservedNames and
 * defaultName are only carried through to those listeners and to the save.
 */
package com.renrolin.android;

import android.content.DialogInterface;

import com.renrolin.android.storage.LibraryFolder;
import com.renrolin.android.storage.SkeletonStorage;
import com.renrolin.android.storage.StorageStatus;
import com.renrolin.android.dialog.InputCallback;
import com.renrolin.android.util.AppConstants;
import com.renrolin.android.util.AppUtil;
import com.renrolin.android.util.ViewFinder;
import com.renrolin.common.RegexEngine;
import com.renrolin.common.StringUtils;

/**
 * Callback for entering name when exporting content
 */
class ExportNameCallback implements InputCallback {
    final MainActivity activity;
    private final LibraryFolder[] choices;
    private final String defaultName;
    private final String[] reservedNames;

    ExportNameCallback(MainActivity activity, LibraryFolder[] choices, String defaultName, String[] reservedNames) {
        this.activity = activity;
        this.choices = choices;
        this.defaultName = defaultName;
        this.reservedNames = reservedNames;
    }

    @Override
    public void onInput(DialogInterface dialog, int position, String newName) {
        dialog.cancel();
        boolean error = false;
        int message = -1;
        // Checks stop at the first failure, so a blank name reports blank_name even if other
        // checks would also fail. A 51-character name that passes the pattern check reports
        // too_long, while 50 characters is allowed.
        if (StringUtils.isBlank(newName)) {
            message = R.string.blank_name;
            error = true;
        } else if (RegexEngine.getInstance().contains(newName, AppConstants.FILE_NAME_PATTERN)) {
            message = R.string.invalid_name;
            error = true;
        } else if (newName.length() > 50) {
            message = R.string.too_long;
            error = true;
        }
        if (error) {
            AppUtil.showConfirmDialog(activity, R.string.invalid, message,
                    new ValidationRetryListener(this, choices, reservedNames, position, newName, defaultName));
        } else {
            SkeletonStorage storeCtrl = SkeletonStorage.getInstance(activity);
            // The write state is checked only after the name is valid. A failed state shows its
            // alert and nothing is written.
            StorageStatus state = storeCtrl.getWriteState();
            if (!state.isSuccessful()) {
                AppUtil.showStatusAlert(activity, state, null);
            } else {
                String targetFolder;
                String locationLabel;
                // A position of -1 selects no element of choices. The item then goes to the
                // _exported folder and is labelled with the location string.
                if (position == -1) {
                    targetFolder = "_exported";
                    locationLabel = ViewFinder.getString2(activity, R.string.location);
                } else {
                    targetFolder = choices[position].getName();
                    Object displayName = choices[position].getDisplayValue();
                    // The display value is either a string resource id (Integer) or an object
                    // whose String.valueOf becomes the label.
                    if (displayName instanceof Integer) {
                        locationLabel = ViewFinder.getString2(activity, (Integer) displayName);
                    } else {
                        locationLabel = String.valueOf(displayName);
                    }
                }
                if (storeCtrl.entryExists(targetFolder, newName, 8)) {
                    AppUtil.showYesNoDialog(activity, R.string.export, R.string.overwrite_sure,
                            new OverwriteConfirmListener2(this, storeCtrl, targetFolder, newName, defaultName, locationLabel),
                            new OverwriteCancelListener(this, choices, reservedNames, position, newName, defaultName));
                } else {
                    activity.saveItemWithType(storeCtrl, targetFolder, newName, defaultName, locationLabel);
                }
            }
        }
    }
}
