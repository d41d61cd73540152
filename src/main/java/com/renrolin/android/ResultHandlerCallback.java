/*
 * Receives the evaluation message from EvaluateRunnable on the handler's thread. It keeps the raw
 * payload in the activity's savedState, switches to the result layout and shows the result or the
 * error under the given key.
 */
package com.renrolin.android;

import android.os.Handler;
import android.os.Message;

import com.renrolin.android.dialog.OptionsMenuToggle;
import com.renrolin.formula4j.error.FormulaException;

class ResultHandlerCallback implements Handler.Callback {

    final CcltActivity activity;

    private final String key;

    ResultHandlerCallback(CcltActivity _activity, String _key) {
        this.activity = _activity;
        this.key = _key;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            // Stored before unpacking, so the activity holds the same Object array that arrived,
            // with the result at index 0 and the error at index 1.
            activity.savedState = msg.obj;

            Object[] data = (Object[]) activity.savedState;
            String res = (String) data[0];
            FormulaException err = (FormulaException) data[1];

            // The result layout is set first; setupToggle and showResult then run against it.
            activity.setContentView(R.layout.result);
            OptionsMenuToggle.setupToggle(activity, activity.darkTheme);
            activity.showResult(this.key, res, err);
        }//end if
        return true;
    }
}
