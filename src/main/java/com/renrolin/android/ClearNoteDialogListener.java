/*
 * Dialog button handler that closes the dialog, then clears the editor inside its stored view
 * through the NoteTabFactory reached via its SaveNoteListener owner.
 */
package com.renrolin.android;

import android.content.DialogInterface;
import android.view.View;

class ClearNoteDialogListener implements DialogInterface.OnClickListener {

    final SaveNoteListener owner;

    private final View view;

    ClearNoteDialogListener(SaveNoteListener _owner, View _view) {
        this.owner = _owner;
        this.view = _view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        owner.owner.clearNote(this.view);
    }
}
