/*
 * Handles a choice in the template dialog: it closes the dialog, replaces the note editor's text
 * with the chosen template and confirms with a toast.
 */
package com.renrolin.android;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.renrolin.android.util.AppUtil;
import com.renrolin.android.util.ViewFinder;

class TemplateSelectListener implements DialogInterface.OnClickListener {

    private final View view;

    private final String[] templates;

    private final MainActivity activity;

    TemplateSelectListener(NoteTabFactory _owner, View _view, String[] _templates, MainActivity _activity) {
        this.view = _view;
        this.templates = _templates;
        this.activity = _activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();

        // which is the chosen item's index, so templates must be at least as long as the shown
        // title list; for example, choosing the third title inserts templates[2].
        String text = this.templates[which];

        EditText editText = ViewFinder.findEditText(this.view, R.id.editor);
        AppUtil.setTextIfChanged(editText, text);

        AppUtil.toastResource(this.activity, R.string.insertNotification);
    }
}
