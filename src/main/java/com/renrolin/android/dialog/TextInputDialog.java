/*
 * Builds a single-field text input dialog whose title and label come from resource ids, optionally
 * prefilled with text. Each button's listener keeps the inflated view and reads the field only
 * when clicked.
 */
package com.renrolin.android.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.renrolin.android.R;
import com.renrolin.android.util.AppUtil;
import com.renrolin.android.util.ViewFinder;
import com.renrolin.common.StringUtils;

public class TextInputDialog {
    public static AlertDialog createInputDialog(Activity activity, String text,
                                                TextInputCallback positiveCallback, TextInputCallback negativeCallback, int title, int label) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(title);
        View view = AppUtil.inflateLayout(activity, R.layout.text_input);
        TextView viewLabel = ViewFinder.findTextView(view, R.id.text_input_label);
        viewLabel.setText(label);
        EditText editText = ViewFinder.findEditText(view, R.id.text_input_field);
        // Null or empty text leaves the field as inflated; otherwise AppUtil.setTextIfChanged
        // fills it.
        if (StringUtils.isNotEmpty(text)) {
            AppUtil.setTextIfChanged(editText, text);
        }
        alert.setView(view);
        alert.setPositiveButton(R.string.text_input_positive_button, new TextInputConfirmListener(view,
                positiveCallback));
        // negativeCallback may be null, in which case the negative button just cancels.
        alert.setNegativeButton(R.string.text_input_negative_button, new TextInputNegativeListener(
                negativeCallback, view));
        return alert.create();
    }
}
