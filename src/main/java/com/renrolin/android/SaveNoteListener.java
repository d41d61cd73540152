/*
 * Handles the note tab's clear button. Blank text is cleared at once, and any other text only
 * after the user confirms in a yes/no dialog whose yes button runs ClearNoteDialogListener.
 */
package com.renrolin.android;

import android.view.View;
import android.widget.EditText;

import com.renrolin.android.util.AppUtil;
import com.renrolin.android.util.ViewFinder;
import com.renrolin.common.StringUtils;

class SaveNoteListener implements View.OnClickListener {

    final NoteTabFactory owner;

    private final View view;

    private final MainActivity activity;

    SaveNoteListener(NoteTabFactory _owner, View _view, MainActivity _activity) {
        this.owner = _owner;
        this.view = _view;
        this.activity = _activity;
    }

    @Override
    public void onClick(View v) {
        EditText editText = ViewFinder.findEditText(view, R.id.editor);
        String text = editText.getText().toString();

        // When StringUtils.isNotNull rejects the text, nothing happens.
        if (StringUtils.isNotNull(text)) {
            // Whitespace-only text, such as a single newline, is cleared without asking.
            if (text.trim().length() == 0) {
                owner.clearNote(this.view);
            } else {
                AppUtil.showYesNoDialog(this.activity, R.string.title_confirm_clear_content, R.string.clearConfirm, new ClearNoteDialogListener(this, this.view), null);
            }//end if/else
        }
    }
}
