package com.renrolin.android;

import android.content.DialogInterface;
import android.view.View;

/**
 * Closes the evaluation error dialog and moves the focus to the field the error names.
 */
class ErrorFocusListener implements DialogInterface.OnClickListener {

    private final String fieldId;
    final AnlzActivity activity;

    ErrorFocusListener(AnlzActivity a, String id) {
        activity = a;
        fieldId = id;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        View view = (View) activity.getViewMap().get(fieldId);
        if (view != null) {
            view.requestFocus();
        }
    }
}
