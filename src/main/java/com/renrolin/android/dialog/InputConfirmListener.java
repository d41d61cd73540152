/*
 * Positive-button handler for an input layout with a text field and an optional spinner: it
 * gathers both when clicked and passes them to the callback, which must be non-null.
 */
package com.renrolin.android.dialog;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import com.renrolin.android.R;
import com.renrolin.android.util.AppUtil;
import com.renrolin.android.util.ViewFinder;

class InputConfirmListener implements DialogInterface.OnClickListener { //NO_UCD
    private final InputCallback callback;
    private final View view;
    InputConfirmListener(View view, InputCallback callback) {
        this.view = view;
        this.callback = callback;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Stays -1 unless the spinner container is visible, in which case it becomes the spinner's
        // selected position.
        int favorite = -1;
        if (AppUtil.isViewVisibleAt(view, R.id.input_custom_spinner_container)) {
            Spinner spinner = ViewFinder.findSpinner(view, R.id.input_custom_spinner);
            favorite = spinner.getSelectedItemPosition();
        }
        EditText input = ViewFinder.findEditText(view, R.id.input_field);
        // Surrounding whitespace is trimmed, so blank input reaches the callback as an empty
        // string.
        String text = input.getText().toString().trim();
        callback.onInput(dialog, favorite, text);
    }
}
