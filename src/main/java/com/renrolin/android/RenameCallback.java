/*
 * Validates a folder name typed into a text dialog. A rejected name produces an error alert backed
 * by RenameConfirmListener, and an accepted one creates the category once storage is writable.
 */
package com.renrolin.android;

import android.content.DialogInterface;

import com.renrolin.android.storage.FavoriteLink;
import com.renrolin.android.storage.SkeletonStorage;
import com.renrolin.android.storage.StorageStatus;
import com.renrolin.android.dialog.TextInputCallback;
import com.renrolin.android.util.AppConstants;
import com.renrolin.android.util.AppUtil;
import com.renrolin.common.RegexEngine;
import com.renrolin.common.StringUtils;

/**
 * Callback for entering the name of new folder
 */
class RenameCallback implements TextInputCallback {
    final MainActivity activity;

    RenameCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onText(DialogInterface dialog, String text) {
        dialog.cancel();
        boolean error = false;
        int message = -1;
        // Only the first failing rule is reported. For example, an underscore followed by 60
        // characters yields underscore_char, not folder_too_long, and a name of 51 allowed
        // characters yields folder_too_long.
        if (StringUtils.isBlank(text)) {
            message = R.string.folder_blank_name;
            error = true;
        } else if (text.charAt(0) == '_') {
            message = R.string.underscore_char;
            error = true;
        } else if (RegexEngine.getInstance().contains(text, AppConstants.FAVORITE_NAME_PATTERN)) {
            message = R.string.folder_invalid_name;
            error = true;
        } else if (text.length() > 50) {
            message = R.string.folder_too_long;
            error = true;
        } else if (SkeletonStorage.getInstance(activity).isCategoryDir(text)) {
            message = R.string.already_in_user;
            error = true;
        }
        if (error) {
            // After the alert, the rejected text is passed to promptNewGroup.
            AppUtil.showConfirmDialog(activity, R.string.error_title, message,
                    new RenameConfirmListener(this, text));
        } else {
            SkeletonStorage storeCtrl = SkeletonStorage.getInstance(activity);
            // Storage must report a successful write state before the category is created.
            // Otherwise its status alert is shown and nothing changes.
            StorageStatus state = storeCtrl.getWriteState();
            if (!state.isSuccessful()) {
                AppUtil.showStatusAlert(activity, state, null);
            } else {
                // On success the category is created, and the archives are refreshed with it
                // selected.
                storeCtrl.ensureCategoryExists(text);
                activity.refreshArchives(new FavoriteLink(text));
            }
        }
    }
}
