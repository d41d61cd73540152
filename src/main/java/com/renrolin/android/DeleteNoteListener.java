/*
 * Handles the click that fills the note editor from a template: when the current text must be
 * protected it asks first, otherwise it opens the template chooser at once.
 */
package com.renrolin.android;

import android.view.View;
import android.widget.EditText;

import com.renrolin.android.util.AppUtil;
import com.renrolin.android.util.ViewFinder;

class DeleteNoteListener implements View.OnClickListener {

    final NoteTabFactory owner;

    private final View view;

    private final MainActivity activity;

    DeleteNoteListener(NoteTabFactory _owner, View _view, MainActivity _activity) {
        this.owner = _owner;
        this.view = _view;
        this.activity = _activity;
    }

    @Override
    public void onClick(View v) {
        EditText editText = ViewFinder.findEditText(this.view, R.id.editor);
        String text = editText.getText().toString();

        // A true result from isNotInList means the current text must be confirmed before it is
        // replaced.
        boolean noteNotEmpty = AppUtil.isNotInList(this.activity, text);
        if (noteNotEmpty) {
            // The yes button reaches pickTemplate through DeleteConfirmListener; no handler is
            // passed for the negative button.
            AppUtil.showYesNoDialog(this.activity, R.string.title_confirm_show_sample, R.string.insertConfirm, new DeleteConfirmListener(this, this.view), null);
        } else {
            owner.pickTemplate(this.view);
        }//end if/else
    }
}
