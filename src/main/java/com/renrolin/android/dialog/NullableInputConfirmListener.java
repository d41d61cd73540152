/*
 * Gathers the same values as InputConfirmListener, a favorite position that is -1 unless the
 * spinner container is visible and the trimmed text of the input field, but tolerates a null
 * callback.
 */
package com.renrolin.android.dialog;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import com.renrolin.android.R;
import com.renrolin.android.util.AppUtil;
import com.renrolin.android.util.ViewFinder;

class NullableInputConfirmListener implements DialogInterface.OnClickListener { //NO_UCD
    private final InputCallback callback;
    private final View view;
    NullableInputConfirmListener(InputCallback callback, View view) {
        this.callback = callback;
        this.view = view;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The null check comes first, so no views are read when there is no callback and the click
        // only cancels the dialog.
        if (callback == null) {
            dialog.cancel();
            return;
        }
        int favorite = -1;
        if (AppUtil.isViewVisibleAt(view, R.id.input_custom_spinner_container)) {
            Spinner spinner = ViewFinder.findSpinner(view, R.id.input_custom_spinner);
            favorite = spinner.getSelectedItemPosition();
        }
        EditText input = ViewFinder.findEditText(view, R.id.input_field);
        String text = input.getText().toString().trim();
        callback.onInput(dialog, favorite, text);
    }
}
