/*
 * Positive-button handler that reads the edit_text field from the stored layout, trims it, and
 * passes it with the dialog to the callback.
 */
package com.renrolin.android.dialog;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.renrolin.android.R;
import com.renrolin.android.util.ViewFinder;

/**
 * Confirm按钮
 *
 */
@SuppressWarnings("WeakerAccess")
class InputConfirmListener2 implements DialogInterface.OnClickListener {
    @SuppressWarnings("FieldCanBeLocal")
    private final View view;
    @SuppressWarnings("FieldCanBeLocal")
    private final InputCallback2 callback;

    /**
     * 构造
     *
     * @param view     layout
     * @param callback callback
     */
    InputConfirmListener2(final View view,
                          final InputCallback2 callback) {
        this.view = view;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The field is looked up at click time, so the callback gets what the user typed rather
        // than the text the dialog was opened with.
        EditText editText = ViewFinder.findEditText(view, R.id.edit_text);
        String input = editText.getText().toString().trim();
        callback.onInput(dialog, input);
    }
}
