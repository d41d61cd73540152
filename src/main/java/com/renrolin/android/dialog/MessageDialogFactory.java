/*
 * Builds a message dialog from the message_display layout. Its label_restart button goes through
 * ActivityExitListener, which cancels the dialog and hands the activity to AppUtil.restartApp. Its
 * label_close button only cancels the dialog.
 */
package com.renrolin.android.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.renrolin.android.R;
import com.renrolin.android.util.AppUtil;
import com.renrolin.android.util.ViewFinder;

/**
 * 消息对话框工厂
 *
 */
@SuppressWarnings("unused")
public class MessageDialogFactory {
    /**
     * 创建消息对话框
     *
     * @param activity activity
     * @param title    标题
     * @param text     内容
     * @return 创建的消息对话框
     */
    public static AlertDialog createMessageDialog(final Activity activity,
                                                  final String title,
                                                  final String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        // The text goes into message_text inside the custom view, not into the builder's own
        // message area.
        View layout = AppUtil.inflateLayout(activity, R.layout.message_display);
        ViewFinder.findTextView(layout, R.id.message_text).setText(text);
        builder.setView(layout);
        // The same activity used for the builder is handed to ActivityExitListener.
        builder.setPositiveButton(R.string.label_restart, new ActivityExitListener(activity));
        builder.setNegativeButton(R.string.label_close, new DismissListener());
        return builder.create();
    }
}
