package com.renrolin.android;

import android.content.DialogInterface;

import com.renrolin.android.dialog.SpinnerCallback;
import com.renrolin.android.storage.DocumentFile;
import com.renrolin.android.storage.LibraryFolder;
import com.renrolin.android.storage.SkeletonStorage;
import com.renrolin.android.util.AppUtil;

/**
 * Handles picking a target folder for moving item. A free name moves directly, and a taken one
 * asks first.
 */
final class MoveChoiceListener implements SpinnerCallback {
    final MainActivity activity;
    private final LibraryFolder[] folders;
    private final DocumentFile item;
    private final SkeletonStorage database;
    private final int type;
    private final String parent;
    private final String[] names;

    MoveChoiceListener(MainActivity mainActivity, LibraryFolder[] libraryFolders, DocumentFile documentFile, SkeletonStorage database, int type, String parent, String[] names) {
        this.activity = mainActivity;
        this.folders = libraryFolders;
        this.item = documentFile;
        this.database = database;
        this.type = type;
        this.parent = parent;
        this.names = names;
    }

    @Override
    public void onSelect(final DialogInterface dialogInterface, final int i) {
        dialogInterface.cancel();

        // -1 means nothing was chosen. The dialog closes either way.
        if (i != -1) {
            final String folderName = folders[i].getName();
            final String baseName = item.getBaseName();

            // When an entry with this base name and type already exists, one button moves over
            // it. The other passes the choice to moveItemToFolder.
            if (this.database.entryExists(folderName, baseName, type)) {
                AppUtil.showYesNoDialog(this.activity, R.string.title_confirm_move_to_overwrite, R.string.msg_confirm_move_to_overwrite, new MoveConfirmListener(this, this.database, this.parent, folderName, baseName, this.type), new MoveForceListener(this, this.database, this.item, this.parent, this.folders, this.names, i, this.type));
            } else {
                this.activity.moveItem(this.database, this.parent, folderName, baseName, type);
            }
        }
    }
}
