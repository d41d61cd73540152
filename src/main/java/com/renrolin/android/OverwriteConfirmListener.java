package com.renrolin.android;

import android.content.DialogInterface;

/**
 * Button of the rejected-name dialog. It closes the dialog and passes the old and new category
 * names to the activity's promptGroupRename.
 */
final class OverwriteConfirmListener implements DialogInterface.OnClickListener {
    // Instance attributes.
    final NameInputCallback owner;
    private final String oldName;
    private final String newName;

    OverwriteConfirmListener(final NameInputCallback nameInputCallback, final String oldName, final String newName) {
        this.owner = nameInputCallback;
        this.oldName = oldName;
        this.newName = newName;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int i) {
        dialogInterface.cancel();
        owner.activity.promptGroupRename(oldName, newName);
    }
}
