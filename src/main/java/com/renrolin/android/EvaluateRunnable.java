/*
 * Evaluates one expression with the shared InputClassifier and hands the outcome to a Handler as
 * message 0, so the result is processed on the handler's thread.
 */
package com.renrolin.android;

import android.os.Handler;
import android.os.Message;

import com.renrolin.formula4j.error.FormulaException;
import com.renrolin.android.storage.InputClassifier;

class EvaluateRunnable implements Runnable {

    private final String expression;

    private final Handler handler;

    EvaluateRunnable(CcltActivity _activity, String _expression, Handler _handler) {
        this.expression = _expression;
        this.handler = _handler;
    }

    public void run() {
        InputClassifier classifier = InputClassifier.getInstance();
        FormulaException err = null;
        String res = null;
        try {
            res = classifier.evaluate(this.expression);
        } catch (FormulaException ex) {
            err = ex;
        }//end try/catch
        Message m = this.handler.obtainMessage();
        m.what = 0;
        // Receivers read index 0 as the result string and index 1 as the error, as
        // ResultHandlerCallback does.
        m.obj = new Object[]{res, err};
        this.handler.sendMessage(m);
    }
}
