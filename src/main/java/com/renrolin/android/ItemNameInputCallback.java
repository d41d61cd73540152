/*
 * Validates a new name typed for an item in a folder, then renames it. Checks run in order: empty,
 * unchanged ignoring case, banned characters, longer than 50, and already used by an entry of the
 * same type in the folder. The first failure picks the message. That message's dialog then routes
 * through ItemOverwriteListener to promptRename with the old and rejected names.
 */
package com.renrolin.android;

import android.content.DialogInterface;

import com.renrolin.android.dialog.InputCallback2;
import com.renrolin.android.storage.DocumentFile;
import com.renrolin.android.storage.FavoriteLink;
import com.renrolin.android.storage.LibraryFolder;
import com.renrolin.android.storage.SkeletonStorage;
import com.renrolin.android.storage.StorageStatus;
import com.renrolin.android.util.AppConstants;
import com.renrolin.android.util.AppUtil;
import com.renrolin.common.RegexEngine;
import com.renrolin.common.StringUtils;

final class ItemNameInputCallback implements InputCallback2 {
    // Instance attributes.
    final MainActivity activity;
    private final String currentName;
    private final LibraryFolder folder;
    private final DocumentFile item;

    ItemNameInputCallback(final MainActivity activity, final String currentName, final LibraryFolder folder, final DocumentFile item) {
        this.activity = activity;
        this.currentName = currentName;
        this.folder = folder;
        this.item = item;
    }

    @Override
    public void onInput(final DialogInterface dialog, final String text) {
        // -1 means no problem yet. The error flag decides the branch below.
        int problemId = -1;
        boolean error = false;

        // The input dialog closes before validation, so any error dialog replaces it rather than
        // stacking on it.
        dialog.cancel();

        if (StringUtils.isEmpty(text)) {
            error = true;
            problemId = R.string.msg_archive_name_empty;
        } else if (this.currentName.equalsIgnoreCase(text)) {
            error = true;
            problemId = R.string.msg_rename_archive_name_not_changed;
        } else {
            final RegexEngine regexEngine = RegexEngine.getInstance();

            if (regexEngine.contains(text, AppConstants.INVALID_FILE_NAME_CHARS)) {
                error = true;
                problemId = R.string.msg_archive_name_ban_char;
            } else if (text.length() > 50) {
                error = true;
                problemId = R.string.msg_archive_name_too_long;
            } else {
                final SkeletonStorage database = SkeletonStorage.getInstance(this.activity);

                // Only the same folder and the same item type count as a conflict.
                if (database.entryExists(this.folder.getName(), text, this.item.getType())) {
                    error = true;
                    problemId = R.string.msg_archive_name_conflict;
                }
            }
        }

        if (error) {
            // The rejected text is passed on along with the current name.
            AppUtil.showConfirmDialog(this.activity, R.string.title_rename_archive_new_name_invalid, problemId, new ItemOverwriteListener(this, this.folder, this.item, this.currentName, text));
        } else {
            // Rename existing entry.
            final SkeletonStorage database = SkeletonStorage.getInstance(this.activity);
            final StorageStatus status = database.getWriteState();

            // The rename runs only when storage is writable. Afterwards the archives reselect the
            // renamed item and the favorites reload.
            if (status.isSuccessful()) {
                database.renameEntry(this.folder.getName(), this.currentName, this.item.getType(), text);
                this.activity.refreshArchives(new FavoriteLink(this.folder.getName(), text, this.item.getType()));
                this.activity.refreshFavorites(null);
            } else {
                AppUtil.showStatusAlert(this.activity, status, null);
            }
        }
    }
}
