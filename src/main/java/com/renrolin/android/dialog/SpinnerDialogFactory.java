/*
 * Builds a dialog from the number_spinner layout that combines an optional choice spinner with a
 * text field, and returns it for the caller to show. The spinner is filled and its container shown
 * only when there are at least two choices, and the text field is preloaded only for non-empty
 * text. The create and cancel buttons each receive this same layout together with their own
 * callback.
 */
package com.renrolin.android.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.renrolin.android.R;
import com.renrolin.android.util.AppUtil;
import com.renrolin.android.util.ViewFinder;
import com.renrolin.common.StringUtils;

/**
 * 输入对话框工厂
 *
 */
@SuppressWarnings("unused")
public class SpinnerDialogFactory {
    /**
     * 创建Spinner选择对话框
     *
     * @param activity    activity
     * @param choices     选择
     * @param choiceIndex choice index
     * @param text        初始文字
     * @param positive    正面按钮回调
     * @param negative    负面按钮回调
     * @param title       dialog title
     * @return 创建的输入对话框
     */
    public static AlertDialog createSpinnerDialog(final Activity activity,
            final String[] choices,
            final int choiceIndex,
            final String text,
            final InputCallback positive,
            final InputCallback negative,
            final int title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        View layout = AppUtil.inflateLayout(activity, R.layout.number_spinner);

        // setup spinner
        if ((null != choices) && (choices.length > 1)) {
            Spinner spinner = ViewFinder.findSpinner(layout, R.id.input_custom_spinner);
            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, choices);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(spinnerAdapter);
            // -1 means no preset choice; the spinner then keeps its default position.
            if (choiceIndex != -1) {
                spinner.setSelection(choiceIndex);
            }
            AppUtil.showChildView(layout, R.id.input_custom_spinner_container);
        }

        // setup text input
        EditText editText = ViewFinder.findEditText(layout, R.id.input_field);
        // With null or empty text, input_field keeps its inflated content.
        if (StringUtils.isNotEmpty(text)) {
            AppUtil.setTextIfChanged(editText, text);
        }

        builder.setView(layout);
        builder.setPositiveButton(R.string.label_create, new InputConfirmListener(layout, positive));
        // For the negative listener the callback comes first and the layout second.
        builder.setNegativeButton(R.string.label_cancel_create, new NullableInputConfirmListener(negative, layout));
        return builder.create();
    }
}
