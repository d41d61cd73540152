/*
 * Builds edit dialogs around the number_editor layout; the two public methods differ only in the
 * title and tip string resources they pass to buildInputDialog. That builder fills in the tip,
 * optionally preloads the edit field, and wires OK to InputConfirmListener2 and Cancel to
 * InputCancelListener. Both listeners share one inflated layout, so they read the field the user
 * edited. The returned dialog is only created, and the caller must call show() on it.
 */
package com.renrolin.android.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.renrolin.android.R;
import com.renrolin.android.util.AppUtil;
import com.renrolin.android.util.ViewFinder;
import com.renrolin.common.StringUtils;

/**
 * 输入对话框工厂
 *
 */
@SuppressWarnings("unused")
public class InputDialogFactory {
    /**
     * 创建输入对话框
     *
     * @param activity   activity
     * @param text       初始文字
     * @param positive   正面按钮回调
     * @param negative   负面按钮回调
     * @return 创建的输入对话框
     */
    public static AlertDialog createInputDialog(final Activity activity,
                                                final String text,
                                                final InputCallback2 positive,
                                                final InputCallback2 negative) {
        // Edit variant: label_edit as the title and tip_edit as the tip.
        return buildInputDialog(activity, text, positive, negative, R.string.label_edit, R.string.tip_edit);
    }

    private static AlertDialog buildInputDialog(final Activity activity,
                                                final String text,
                                                final InputCallback2 positive,
                                                final InputCallback2 negative,
                                                final int title,
                                                final int tip) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        View layout = AppUtil.inflateLayout(activity, R.layout.number_editor);
        ViewFinder.findTextView(layout, R.id.edit_tip).setText(tip);
        EditText editText = ViewFinder.findEditText(layout, R.id.edit_text);
        // Null or empty text leaves the field as inflated; otherwise setTextIfChanged preloads it.
        if (StringUtils.isNotEmpty(text)) {
            AppUtil.setTextIfChanged(editText, text);
        }
        builder.setView(layout);
        // Both listeners get this same layout instance, which is how they read what was typed in
        // this particular dialog.
        builder.setPositiveButton(R.string.label_ok, new InputConfirmListener2(layout, positive));
        // The negative callback may be null; Cancel then only cancels the dialog.
        builder.setNegativeButton(R.string.label_cancel, new InputCancelListener(negative, layout));
        return builder.create();
    }

    /**
     * 创建替换输入对话框
     *
     * @param activity   activity
     * @param text       初始文字
     * @param positive   正面按钮回调
     * @param negative   负面按钮回调
     * @return 创建的输入对话框
     */
    public static AlertDialog createAltInputDialog(final Activity activity,
                                                   final String text,
                                                   final InputCallback2 positive,
                                                   final InputCallback2 negative) {
        // Replace variant: the same dialog with label_replace as the title and tip_replace as the
        // tip.
        return buildInputDialog(activity, text, positive, negative, R.string.label_replace, R.string.tip_replace);
    }
}
