/*
 * Handles a dialog's confirm button: it closes the dialog, then evaluates the stored script and
 * routes the result through a ConfirmResultCallback into a Handler backed by ConfirmResultHandler.
 */
package com.renrolin.android;

import android.content.DialogInterface;
import android.os.Handler;

import com.renrolin.android.util.AppConstants;
import com.renrolin.cdscript.eval.ScriptEvaluator;

class ConfirmClickListener implements DialogInterface.OnClickListener {

    private final String script;
    final AnlzActivity activity;

    ConfirmClickListener(AnlzActivity activity, String script) {
        this.activity = activity;
        this.script = script;
    }

    @Override
    public void onClick(DialogInterface d, int i) {
        d.cancel();
        // Built inside onClick, the Handler binds to the calling thread's looper, so the result is
        // handled there whatever thread the evaluator calls back on.
        Handler ui = new Handler(new ConfirmResultHandler(this));
        ScriptEvaluator.getInstance(AppConstants.locale).evaluate(script,
            new ConfirmResultCallback(this, ui));
    }
}
