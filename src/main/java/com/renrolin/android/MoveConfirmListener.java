package com.renrolin.android;

import android.content.DialogInterface;

import com.renrolin.android.storage.SkeletonStorage;

/**
 * Button that goes on with copyItem despite an existing entry. oldName holds the target folder
 * name and newName the base name, in copyItem's argument order.
 */
final class MoveConfirmListener implements DialogInterface.OnClickListener {
    // Instance attributes.
    final MoveChoiceListener owner;
    private final SkeletonStorage database;
    private final String parent;
    private final String oldName;
    private final String newName;
    private final int type;

    MoveConfirmListener(final MoveChoiceListener moveChoiceListener, final SkeletonStorage database, final String parent, final String oldName, final String newName, final int type) {
        this.owner = moveChoiceListener;
        this.database = database;
        this.parent = parent;
        this.oldName = oldName;
        this.newName = newName;
        this.type = type;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int i) {
        dialogInterface.cancel();
        owner.activity.copyItem(this.database, this.parent, this.oldName, this.newName, this.type);
    }
}
