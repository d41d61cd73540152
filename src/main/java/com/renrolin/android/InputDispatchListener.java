/*
 * Reads the note editor's text, lets the shared InputClassifier decide what kind of input it is,
 * and opens the matching screen with the classified text. Blank input shows a toast and returns
 * focus to the editor.
 */
package com.renrolin.android;

import android.view.View;
import android.widget.EditText;

import com.renrolin.android.storage.InputClassifier;
import com.renrolin.android.storage.InputResult;
import com.renrolin.android.util.AppUtil;
import com.renrolin.android.util.ViewFinder;
import com.renrolin.common.StringUtils;

class InputDispatchListener implements View.OnClickListener {

    private final View view;

    private final MainActivity activity;

    InputDispatchListener(NoteTabFactory _owner, View _view, MainActivity _activity) {
        this.view = _view;
        this.activity = _activity;
    }

    @Override
    public void onClick(View v) {
        EditText editText = ViewFinder.findEditText(this.view, R.id.editor);
        String text = editText.getText().toString();

        // Whitespace-only text counts as empty; for example, three spaces trim to length 0.
        if (!StringUtils.isNull(text) && text.trim().length() != 0) {
            InputResult inputResult = InputClassifier.getInstance().classify(text);
            int inputType = inputResult.getKind();
            // The classifier's text, not the raw editor text, is passed on.
            String value = inputResult.getText();

            // Kind 0 opens the content screen, kind 1 the analyzer, and kinds 2 and 3 both open
            // search; any other kind does nothing.
            if (inputType == 0) {
                AppUtil.openContentActivity(this.activity, value, 0);
            } else if (inputType == 1) {
                AppUtil.openAnalyzer(this.activity, value, 0);
            } else if (inputType == 2) {
                AppUtil.openSearch(this.activity, value);
            } else if (inputType == 3) {
                AppUtil.openSearch(this.activity, value);
            }
        } else {
            AppUtil.toastResource(this.activity, R.string.inputEmptyText);
            editText.requestFocus();
        }//end if/else
    }
}
