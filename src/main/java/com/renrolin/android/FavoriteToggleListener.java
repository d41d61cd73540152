/*
 * Handles a click on a favorite checkbox in an archive row. The new checked state decides whether
 * the item, identified by key, type and index, is added to or removed from favorites in
 * SkeletonStorage, but only after the storage write state has been checked.
 */
package com.renrolin.android;

import android.view.View;
import android.widget.CheckBox;

import com.renrolin.android.storage.SkeletonStorage;
import com.renrolin.android.storage.StorageStatus;
import com.renrolin.android.util.AppUtil;

class FavoriteToggleListener implements View.OnClickListener {

    private final CheckBox checkBox;

    private final MainActivity activity;

    private final String itemKey;

    private final String itemType;

    private final int itemIndex;

    FavoriteToggleListener(ArchiveAdapter _owner, CheckBox _checkBox, MainActivity _activity, String _key, String _type, int _index) {
        this.checkBox = _checkBox;
        this.activity = _activity;
        this.itemKey = _key;
        this.itemType = _type;
        this.itemIndex = _index;
    }

    public void onClick(View view) {
        // Read inside onClick, after the CheckBox has already toggled itself, so true means the
        // user has just checked it.
        boolean isChecked = this.checkBox.isChecked();
        SkeletonStorage skeletonStorage = SkeletonStorage.getInstance(this.activity);
        StorageStatus storageStatus = skeletonStorage.getWriteState();
        if (!storageStatus.isSuccessful()) {
            // When storage cannot be written, the checkbox is flipped back to match the unchanged
            // favorites, and the status alert explains why.
            this.checkBox.setChecked(!isChecked);
            AppUtil.showStatusAlert(this.activity, storageStatus, null);
        } else {
            if (isChecked) {
                skeletonStorage.createFavorite(this.itemKey, this.itemType, this.itemIndex);
            } else {
                skeletonStorage.deleteFavorite(this.itemKey, this.itemType, this.itemIndex);
            }
            // The favorites list is refreshed only after a favorite was actually created or deleted.
            this.activity.refreshFavorites(null);
        }
    }
}
