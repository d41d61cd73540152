/*
 * Negative-button handler for TextInputDialog that passes the field's trimmed text to the negative
 * callback, letting a cancel still see what was typed.
 */
package com.renrolin.android.dialog;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import com.renrolin.android.R;
import com.renrolin.android.util.ViewFinder;

class TextInputNegativeListener implements DialogInterface.OnClickListener { //NO_UCD
    private final TextInputCallback callback;
    private final View view;

    TextInputNegativeListener(TextInputCallback callback, View view) {
        this.callback = callback;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Without a callback the button only cancels the dialog and the field is not read.
        if (callback != null) {
            EditText editText = ViewFinder.findEditText(view, R.id.text_input_field);
            String text = editText.getText().toString().trim();
            callback.onText(dialog, text);
        } else {
            dialog.cancel();
        }
    }
}
