package com.renrolin.android;

import android.content.DialogInterface;

import com.renrolin.android.storage.SkeletonStorage;

/**
 * Button that goes on with saveItem despite an existing entry. oldName holds the target folder
 * name and newName the base name, in saveItem's argument order.
 */
final class ReplaceConfirmListener implements DialogInterface.OnClickListener {
    // Instance attributes.
    final FolderChoiceListener owner;
    private final SkeletonStorage database;
    private final String parent;
    private final String oldName;
    private final String newName;
    private final int type;

    ReplaceConfirmListener(final FolderChoiceListener folderChoiceListener, final SkeletonStorage database, final String parent, final String oldName, final String newName, final int type) {
        this.owner = folderChoiceListener;
        this.database = database;
        this.parent = parent;
        this.oldName = oldName;
        this.newName = newName;
        this.type = type;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
        owner.activity.saveItem(database, parent, oldName, newName, type);
    }
}
