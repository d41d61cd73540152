/*
 * Handles the yes answer to ExportNameCallback's overwrite question. It closes the dialog and
 * saves through saveItemWithType, using the folder, name, default name and label already resolved
 * there. This is the same call made when no entry exists.
 */
package com.renrolin.android;

import android.content.DialogInterface;

import com.renrolin.android.storage.SkeletonStorage;

/**
 * Listener to approve overwriting an existing entry.
 */
class OverwriteConfirmListener2 implements DialogInterface.OnClickListener {
    /**
     * The activity is reached through the parent callback rather than held directly.
     */
    final ExportNameCallback parent;
    private final SkeletonStorage store;
    private final String folder;
    private final String newName;
    private final String defaultName;
    private final String label;

    OverwriteConfirmListener2(ExportNameCallback parent, SkeletonStorage store, String folder, String newName, String defaultName, String label) {
        this.parent = parent;
        this.store = store;
        this.folder = folder;
        this.newName = newName;
        this.defaultName = defaultName;
        this.label = label;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        parent.activity.saveItemWithType(store, folder, newName, defaultName, label);
    }
}
