/*
 * Confirms replacing the note: it dismisses the dialog, then has the NoteTabFactory behind its
 * DeleteNoteListener owner offer the template chooser for the stored view.
 */
package com.renrolin.android;

import android.content.DialogInterface;
import android.view.View;

class DeleteConfirmListener implements DialogInterface.OnClickListener {

    final DeleteNoteListener owner;

    private final View view;

    DeleteConfirmListener(DeleteNoteListener _owner, View _view) {
        this.owner = _owner;
        this.view = _view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        owner.owner.pickTemplate(this.view);
    }
}
