/*
 * Holds the copy arguments that FolderChoiceListener captured when a same-named entry was found.
 * On click it closes the dialog and runs the same copyItem call as the no-conflict path, through
 * the owner's activity.
 */
package com.renrolin.android;

import android.content.DialogInterface;

import com.renrolin.android.storage.SkeletonStorage;

/**
 * Button that goes on with copyItem despite an existing entry.
 */
final class ReplaceConfirmListener implements DialogInterface.OnClickListener {
    // Instance attributes.
    final FolderChoiceListener owner;
    private final SkeletonStorage database;
    private final String parent;
    private final String destFolder;
    private final String baseName;
    /**
     * The item type is part of the conflict key and is passed to copyItem unchanged.
     */
    private final int type;

    ReplaceConfirmListener(final FolderChoiceListener folderChoiceListener, final SkeletonStorage database, final String parent, final String destFolder, final String baseName, final int type) {
        this.owner = folderChoiceListener;
        this.database = database;
        this.parent = parent;
        this.destFolder = destFolder;
        this.baseName = baseName;
        this.type = type;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
        owner.activity.copyItem(database, parent, destFolder, baseName, type);
    }
}
