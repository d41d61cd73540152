package com.renrolin.android;

import android.content.DialogInterface;

import com.renrolin.android.storage.DocumentFile;
import com.renrolin.android.storage.FavoriteLink;
import com.renrolin.android.storage.LibraryFolder;
import com.renrolin.android.storage.SkeletonStorage;
import com.renrolin.android.storage.StorageStatus;
import com.renrolin.android.util.AppUtil;

/**
 * Clicking deletes item's entry from folder, then refreshes the lists.
 */
final class SaveFavoriteListener implements DialogInterface.OnClickListener {
    // Instance attributes.
    private final LibraryFolder folder;
    private final DocumentFile item;
    final MainActivity activity;

    // Constructors.
    SaveFavoriteListener(final MainActivity activity, final LibraryFolder folder, final DocumentFile item) {
        this.activity = activity;
        this.folder = folder;
        this.item = item;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();

        // Delete file/equation.
        final SkeletonStorage database = SkeletonStorage.getInstance(this.activity);
        final StorageStatus status = database.getWriteState();

        if (status.isSuccessful()) {
            final String folderName = this.folder.getName();
            final String baseName = this.item.getBaseName();
            final int itemType = this.item.getType();
            // This is read before deleting, because afterwards the entry is gone. The favorites reload
            // only when the entry was a favorite.
            final boolean wasFavorite = database.isFavorite(folderName, baseName, itemType);

            database.deleteEntry(folderName, baseName, itemType);

            final FavoriteLink fav = FavoriteLink.fromSource(folderName, this.item);

            // The archives reload positioned at the group found for the deleted item's link.
            this.activity.refreshArchives(this.activity.getAdjacentSelection(fav));

            if (wasFavorite) {
                this.activity.refreshFavorites(null);
            }
        } else {
            AppUtil.showStatusAlert(this.activity, status, null);
        }
    }
}
