/*
 * Handles the choice of a target folder for copying an item. An index of -1 ends the flow. If the
 * folder already holds an entry with the same base name and type, a yes/no dialog follows:
 * ReplaceConfirmListener copies anyway, and ForceChoiceListener hands everything to
 * saveItemToFolder. Otherwise the copy runs at once.
 */
package com.renrolin.android;

import android.content.DialogInterface;

import com.renrolin.android.dialog.SpinnerCallback;
import com.renrolin.android.storage.DocumentFile;
import com.renrolin.android.storage.LibraryFolder;
import com.renrolin.android.storage.SkeletonStorage;
import com.renrolin.android.util.AppUtil;

final class FolderChoiceListener implements SpinnerCallback {
    // Instance attributes.
    private final LibraryFolder[] folders;
    private final DocumentFile item;
    private final SkeletonStorage database;
    private final int type;
    private final String parent;
    /**
     * It is not read here. It is only carried on to ForceChoiceListener for saveItemToFolder.
     */
    private final String[] names;
    final MainActivity activity;

    // Constructors.
    FolderChoiceListener(final MainActivity activity, final LibraryFolder[] folders, final DocumentFile item, final SkeletonStorage database, final int type, final String parent, final String[] names) {
        this.activity = activity;
        this.folders = folders;
        this.item = item;
        this.database = database;
        this.type = type;
        this.parent = parent;
        this.names = names;
    }

    @Override
    public void onSelect(final DialogInterface dialogInterface, final int i) {
        // The spinner dialog closes before any branch, including when nothing was picked.
        dialogInterface.cancel();

        // -1 means no folder was picked. Any other value indexes folders.
        if (i != -1) {
            final String folderName = folders[i].getName();
            final String baseName = item.getBaseName();

            // Conflicts are checked by folder name, base name and type together, so the same base
            // name with another type copies directly.
            if (database.entryExists(folderName, baseName, type)) {
                AppUtil.showYesNoDialog(this.activity, R.string.title_confirm_copy_to_overwrite, R.string.msg_confirm_copy_to_overwrite, new ReplaceConfirmListener(this, database, parent, folderName, baseName, this.type), new ForceChoiceListener(this, database, this.item, this.parent, this.folders, this.names, i, this.type));
            } else {
                activity.copyItem(database, parent, folderName, baseName, type);
            }
        }
    }
}
