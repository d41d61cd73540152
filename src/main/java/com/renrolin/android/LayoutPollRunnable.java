/*
 * Polling half of the shrink-to-fit loop. Every 10 ms it checks the shared state and, when the
 * handler has finished the previous step and the text view has a layout, makes the step odd and
 * asks the handler for a LAYOUT_READY check. It stops when the handler stores -1 or after 200
 * rounds, then sends CHECK_FINISHED.
 */
package com.renrolin.android;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

class LayoutPollRunnable implements Runnable {

    private final int[] state;

    private final TextView textView;

    private final Handler handler;

    LayoutPollRunnable(CcltActivity _activity, int[] _state, TextView _textView, Handler _handler) {
        this.state = _state;
        this.textView = _textView;
        this.handler = _handler;
    }

    @Override
    public void run() {
        int cycles = 0;
        // 200 rounds of at least 10 ms each bound the wait to about two seconds, plus loop time.
        while (cycles < 200) {
            synchronized (this.state) {
                if (this.state[0] == -1) {
                    break;
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException ex) {
                //Do nothing here.
            }//end try/catch

            // An even step means the handler has finished the previous check.
            synchronized (this.state) {
                int step = this.state[0];
                // In Java -1 % 2 is -1, so a stopped state is never taken for an even step.
                if (step % 2 == 0 && this.textView.getLayout() != null) {
                    // Incremented under the lock before sending, so this step is not sent again
                    // until the handler makes it even or -1.
                    this.state[0]++;

                    Message m = this.handler.obtainMessage();
                    m.what = 0;
                    m.obj = new Object[]{"LAYOUT_READY"};
                    this.handler.sendMessage(m);
                }//end if
            }
            cycles++;
        }//end while

        // Sent whether the loop stopped on -1 or ran out of rounds.
        Message m = this.handler.obtainMessage();
        m.what = 0;
        m.obj = new Object[]{"CHECK_FINISHED"};
        this.handler.sendMessage(m);
    }
}
