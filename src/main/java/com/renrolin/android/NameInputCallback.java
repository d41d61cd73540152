/*
 * Validates a new category name, then renames the category. Checks run in order: empty, unchanged
 * ignoring case, leading underscore, banned characters, longer than 50, and an existing category
 * directory. The first failure picks the message, and OverwriteConfirmListener carries both names
 * on. A valid name is renamed only while storage is writable.
 */
package com.renrolin.android;

import android.content.DialogInterface;

import com.renrolin.android.dialog.InputCallback2;
import com.renrolin.android.storage.FavoriteLink;
import com.renrolin.android.storage.SkeletonStorage;
import com.renrolin.android.storage.StorageStatus;
import com.renrolin.android.util.AppConstants;
import com.renrolin.android.util.AppUtil;
import com.renrolin.common.RegexEngine;
import com.renrolin.common.StringUtils;

final class NameInputCallback implements InputCallback2 {
    // Instance attributes.
    final MainActivity activity;
    private final String oldName;

    NameInputCallback(final MainActivity activity, final String oldName) {
        this.activity = activity;
        this.oldName = oldName;
    }

    @Override
    public void onInput(final DialogInterface dialogInterface, final String newName) {
        // Verify whether the first character of Category name is '_'
        dialogInterface.cancel();

        // -1 means the name passed every check.
        int problemId = -1;
        final RegexEngine regexEngine;

        if (StringUtils.isEmpty(newName)) {
            problemId = R.string.msg_group_name_empty;
        } else if (oldName.equalsIgnoreCase(newName)) {
            problemId = R.string.msg_rename_group_name_not_changed;
        } else if (newName.charAt(0) != '_') {
            regexEngine = RegexEngine.getInstance();

            if (regexEngine.contains(newName, AppConstants.INVALID_CATEGORY_CHARS)) {
                problemId = R.string.msg_group_name_ban_char;
            } else if (newName.length() > 50) {
                problemId = R.string.msg_group_name_too_long;
            } else if (SkeletonStorage.getInstance(activity).isCategoryDir(newName)) {
                problemId = R.string.msg_group_name_conflict;
            }
        } else {
            problemId = R.string.msg_group_name_for_user_start_with_underscore;
        }

        if (problemId != -1) {
            // Confirming hands the old and the entered name to promptGroupRename.
            AppUtil.showConfirmDialog(activity, R.string.title_rename_group_new_name_invalid, problemId, new OverwriteConfirmListener(this, oldName, newName));
        } else {
            // Success - Rename.
            final SkeletonStorage skeletonStorage = SkeletonStorage.getInstance(activity);
            final StorageStatus status = skeletonStorage.getWriteState();

            // The rename runs only when storage is writable. Afterwards the archives reselect the new
            // category and the favorites reload.
            if (status.isSuccessful()) {
                skeletonStorage.renameCategory(oldName, newName);
                activity.refreshArchives(new FavoriteLink(newName));
                activity.refreshFavorites(null);
            } else {
                AppUtil.showStatusAlert(activity, status, null);
            }
        }
    }
}
