/*
 * Positive-button handler for CheckboxDialog type 1 that reads the checkbox state from the held
 * layout when clicked and passes it to the callback.
 */
package com.renrolin.android.dialog;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import com.renrolin.android.R;
import com.renrolin.android.util.ViewFinder;

class CheckboxPrimaryListener implements DialogInterface.OnClickListener { //NO_UCD
    private final View view;
    private final CheckboxCallback callback;

    CheckboxPrimaryListener(View view, CheckboxCallback callback) {
        this.view = view;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // There is no null check here, so the positive callback given to a type 1 dialog must be
        // non-null.
        CheckBox check = ViewFinder.findCheckBox(view, R.id.checkbox_dialog_checkbox);
        boolean checked = check.isChecked();
        callback.onChecked(dialog, checked);
    }
}
