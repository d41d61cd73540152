/*
 * Polls, off the UI thread, until views tracked in the shared pending map have been laid out, and
 * tells the handler as each one becomes ready. Keys are ViewGroup arrays and values are state
 * codes. State 10 waits on the second child of element 0. State 20, and even states from 30 up,
 * wait on the first child of element 1. On readiness the code is raised by one so it is reported
 * once. Entries at -1 are removed. The loop ends when the map is empty or after 200 rounds, and
 * CHECK_FINISHED is always sent.
 */
package com.renrolin.android;

import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Iterator;
import java.util.Map;

class LayoutChecker implements Runnable {

    private final Map pending;
    private final Handler handler;
    final AnlzActivity activity;

    LayoutChecker(AnlzActivity activity, Map pending, Handler handler) {
        this.activity = activity;
        this.pending = pending;
        this.handler = handler;
    }

    @Override
    public void run() {
        int i = 0;
        // At most 200 rounds with a 10 ms sleep each, so the wait is bounded at roughly two
        // seconds plus scan time.
        while (i < 200) {
            // Every access to pending holds the map's lock, so other threads locking on it see
            // consistent entries.
            synchronized (pending) {
                if (pending.isEmpty()) {
                    break;
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
            synchronized (pending) {
                Iterator iter = pending.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    int state = ((Integer) entry.getValue()).intValue();
                    if (state == 10) {
                        Object data = entry.getKey();
                        TextView t = (TextView) ((ViewGroup[]) data)[0].getChildAt(1);
                        if (t.getLayout() != null) {
                            // Moving the state to 11 keeps this entry from being reported again on
                            // later rounds.
                            pending.put(data, new Integer(11));
                            Message msg = handler.obtainMessage();
                            msg.what = 0;
                            msg.obj = new Object[]{"L1_LAYOUT_READY", data};
                            handler.sendMessage(msg);
                        }
                    } else if (state == 20) {
                        Object data = entry.getKey();
                        TextView t = (TextView) ((ViewGroup[]) data)[1].getChildAt(0);
                        if (t.getLayout() != null) {
                            pending.put(data, new Integer(21));
                            Message msg = handler.obtainMessage();
                            msg.what = 0;
                            msg.obj = new Object[]{"L2_LAYOUT_READY", data};
                            handler.sendMessage(msg);
                        }
                    } else if (state >= 30 && (state % 2) == 0) {
                        Object data = entry.getKey();
                        TextView t = (TextView) ((ViewGroup[]) data)[1].getChildAt(0);
                        if (t.getLayout() != null) {
                            // For example, state 30 becomes 31 and is not reported again unless
                            // its state becomes even again, such as 32.
                            state += 1;
                            pending.put(data, new Integer(state));
                            Message msg = handler.obtainMessage();
                            msg.what = 0;
                            msg.obj = new Object[]{"L3_LAYOUT_READY", data};
                            handler.sendMessage(msg);
                        }
                    } else if (state == -1) {
                        iter.remove();
                    }
                }
            }
            i++;
        }
        Message msg = handler.obtainMessage();
        msg.what = 0;
        msg.obj = new Object[]{"CHECK_FINISHED"};
        handler.sendMessage(msg);
    }
}
