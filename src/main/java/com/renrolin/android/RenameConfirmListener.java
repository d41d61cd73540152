package com.renrolin.android;

import android.content.DialogInterface;

/**
 * Rename confirm listener.
 */
class RenameConfirmListener implements DialogInterface.OnClickListener {
    final RenameCallback parent;
    private final String text;

    RenameConfirmListener(RenameCallback parent, String text) {
        this.parent = parent;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Closes the error alert and passes the rejected text to the activity's promptNewGroup.
        dialog.cancel();
        parent.activity.promptNewGroup(text);
    }
}
