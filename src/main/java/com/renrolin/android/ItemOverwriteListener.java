package com.renrolin.android;

import android.content.DialogInterface;

import com.renrolin.android.storage.DocumentFile;
import com.renrolin.android.storage.LibraryFolder;

final class ItemOverwriteListener implements DialogInterface.OnClickListener {
    // Instance attributes.
    final ItemNameInputCallback owner;
    private final LibraryFolder folder;
    private final DocumentFile item;
    /**
     * oldName is the item's current name. newName is the text that failed validation.
     */
    private final String oldName;
    private final String newName;

    // Constructors.
    ItemOverwriteListener(final ItemNameInputCallback nameInputCallback, final LibraryFolder folder, final DocumentFile item, final String oldName, final String newName) {
        this.owner = nameInputCallback;
        this.folder = folder;
        this.item = item;
        this.oldName = oldName;
        this.newName = newName;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
        // The activity is reached through the owning ItemNameInputCallback, and gets the folder,
        // the item and both names.
        this.owner.activity.promptRename(this.folder, this.item, this.oldName, this.newName);
    }
}
