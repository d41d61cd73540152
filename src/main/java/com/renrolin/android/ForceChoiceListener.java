/*
 * Second listener of the copy-overwrite prompt. It closes the dialog and passes the item, source
 * parent, folder list, names and chosen folder index back to the activity's saveItemToFolder,
 * which takes over from there. The arguments are those captured by FolderChoiceListener when the
 * prompt opened.
 */
package com.renrolin.android;

import android.content.DialogInterface;

import com.renrolin.android.storage.DocumentFile;
import com.renrolin.android.storage.LibraryFolder;
import com.renrolin.android.storage.SkeletonStorage;

final class ForceChoiceListener implements DialogInterface.OnClickListener {
    // Instance attributes.
    final FolderChoiceListener owner;
    private final SkeletonStorage database;
    private final DocumentFile item;
    private final String parent;
    private final LibraryFolder[] folders;
    private final String[] names;
    /**
     * Position of the chosen folder in folders.
     */
    private final int index;
    private final int type;

    ForceChoiceListener(final FolderChoiceListener folderChoiceListener, final SkeletonStorage database, final DocumentFile item, final String parent, final LibraryFolder[] folders, final String[] names, final int index, final int type) {
        this.owner = folderChoiceListener;
        this.database = database;
        this.item = item;
        this.parent = parent;
        this.folders = folders;
        this.names = names;
        this.index = index;
        this.type = type;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int i) {
        dialogInterface.cancel();
        // The activity is reached through the owning FolderChoiceListener.
        this.owner.activity.saveItemToFolder(this.database, this.item, this.parent, this.folders, this.names, this.index, this.type);
    }
}
