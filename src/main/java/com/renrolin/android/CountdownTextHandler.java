/*
 * Turns a what 0 message carrying the remaining seconds into countdown text on the activity, and
 * finishes the activity once that count is zero or below.
 */
package com.renrolin.android;

import android.os.Handler;
import android.os.Message;

import com.renrolin.android.util.ViewFinder;

/**
 * Handler to refresh countdown text on screen.
 */
class CountdownTextHandler implements Handler.Callback {
    final QREncodeActivity activity;

    CountdownTextHandler(QREncodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            Object[] packet = (Object[]) msg.obj;
            int remainingSeconds = (Integer) packet[0];
            if (remainingSeconds <= 0) {
                activity.finish();
            } else {
                // The text view may be null, and the update is then skipped. The zero check above
                // still finishes the activity.
                if (activity.countdownText != null) {
                    // Example: 125 seconds gives minutes 2 and seconds 5. With 45 seconds, minutes
                    // is 0, so the minutes part is left empty and only the seconds part is shown.
                    int minutes = remainingSeconds / 60;
                    int seconds = remainingSeconds % 60;
                    String minStr = minutes == 0 ? "" : String.format(
                            ViewFinder.getString2(activity, R.string.number_minutes), minutes);
                    String secStr = String.format(ViewFinder.getString2(activity, R.string.number_seconds), seconds);
                    String timeStr = minStr + secStr;
                    String finalStr = String.format(ViewFinder.getString2(activity, R.string.remaining), timeStr);
                    activity.countdownText.setText(finalStr);
                }
            }
        }
        return true;
    }
}
