package com.renrolin.android;

import android.content.DialogInterface;

import com.renrolin.android.storage.FavoriteLink;
import com.renrolin.android.storage.LibraryFolder;
import com.renrolin.android.storage.SkeletonStorage;
import com.renrolin.android.storage.StorageStatus;
import com.renrolin.android.util.AppUtil;

/**
 * Listener deleting the chosen category and refreshing the lists.
 */
class ItemSelectListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    private final LibraryFolder item;

    ItemSelectListener(MainActivity activity, LibraryFolder item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        SkeletonStorage storeCtrl = SkeletonStorage.getInstance(activity);
        // Deletion happens only when storage is writable. Otherwise a status alert is shown and
        // nothing changes.
        StorageStatus state = storeCtrl.getWriteState();
        if (!state.isSuccessful()) {
            AppUtil.showStatusAlert(activity, state, null);
        } else {
            String name = item.getName();
            storeCtrl.deleteCategory(name);
            FavoriteLink link = new FavoriteLink(name);
            // The archives refresh gets getAdjacentSelection of the deleted name, not null, and
            // the favorites are reloaded too.
            activity.refreshArchives(activity.getAdjacentSelection(link));
            activity.refreshFavorites(null);
        }
    }
}
