/*
 * Negative-button handler for input dialogs: with no callback it cancels the dialog, otherwise it
 * reads the edit_text field from the stored layout and hands the trimmed text to the callback.
 */
package com.renrolin.android.dialog;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.renrolin.android.R;
import com.renrolin.android.util.ViewFinder;

/**
 * 取消 or 确认
 *
 */
@SuppressWarnings("WeakerAccess")
class InputCancelListener implements DialogInterface.OnClickListener {
    /**
     * 构造
     *
     * @param callback callback
     * @param view     layout
     */
    InputCancelListener(final InputCallback2 callback, final View view) {
        // The argument order here is callback then view, the reverse of InputConfirmListener2.
        this.callback = callback;
        this.view = view;

    }

    @SuppressWarnings("FieldCanBeLocal")
    private final InputCallback2 callback;
    @SuppressWarnings("FieldCanBeLocal")
    private final View view;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (null == callback) {
            dialog.cancel();
        } else {
            EditText editText = ViewFinder.findEditText(view, R.id.edit_text);
            // Trimmed, so a field holding "  42 " reaches the callback as "42".
            String input = editText.getText().toString().trim();
            callback.onInput(dialog, input);
        }
    }
}
