/*
 * Holds the move arguments that MoveChoiceListener captured at prompt time. On click it runs the
 * same moveItem call as the no-conflict path, through the owner's activity.
 */
package com.renrolin.android;

import android.content.DialogInterface;

import com.renrolin.android.storage.SkeletonStorage;

/**
 * Button that goes on with moveItem despite an existing entry.
 */
final class MoveConfirmListener implements DialogInterface.OnClickListener {
    // Instance attributes.
    final MoveChoiceListener owner;
    private final SkeletonStorage database;
    private final String parent;
    /**
     * destFolder is the chosen target folder name. baseName is the moved item's base name, used to
     * find the conflicting entry.
     */
    private final String destFolder;
    private final String baseName;
    private final int type;

    MoveConfirmListener(final MoveChoiceListener moveChoiceListener, final SkeletonStorage database, final String parent, final String destFolder, final String baseName, final int type) {
        this.owner = moveChoiceListener;
        this.database = database;
        this.parent = parent;
        this.destFolder = destFolder;
        this.baseName = baseName;
        this.type = type;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int i) {
        // The dialog closes before the move, so any dialog moveItem opens appears on its own.
        dialogInterface.cancel();
        owner.activity.moveItem(this.database, this.parent, this.destFolder, this.baseName, this.type);
    }
}
