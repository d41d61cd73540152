/*
 * Builds a details dialog showing a label and a list of bold keys, each followed by its value,
 * rendered from HTML. Four public factories differ only in the title resource they pass to
 * createWithTitle, and the single close button runs a CallbackClickListener around the given
 * callback.
 */
package com.renrolin.android.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import com.renrolin.android.R;
import com.renrolin.android.util.AppUtil;
import com.renrolin.android.util.ViewFinder;

public class KeyValueDialog {
	public static AlertDialog create(Activity activity, String label, String[] keys, String[] values,
	                                 DialogCallback callback) {
		return createWithTitle(activity, label, keys, values, callback, R.string.details);
	}

	private static AlertDialog createWithTitle(Activity activity, String label, String[] keys, String[] values,
	                                           DialogCallback callback, int titleId) {

		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setTitle(titleId);

		View view = AppUtil.inflateLayout(activity, R.layout.key_value);

		TextView labelView = ViewFinder.findTextView(view, R.id.key_value_label);
		labelView.setText(label);

		TextView textView = ViewFinder.findTextView(view, R.id.key_value_text);
		// Keys and values are paired by index, so values needs at least keys.length entries; extra
		// values are ignored and empty arrays yield empty text.
		StringBuffer output = new StringBuffer();
		for (int i = 0; i < keys.length; i++) {
			output.append("<b>");
			output.append(keys[i]);
			output.append("</b>");
			output.append(' ');
			output.append(values[i]);
			// Line breaks go only between entries: keys A, B with values 1, 2 give bold A, a
			// space, 1, a break, then bold B, a space, 2, with nothing after.
			if (i != keys.length - 1) {
				output.append("<br>");
			}
		}
		// Keys and values enter the HTML unchanged, so any markup inside them is interpreted by
		// Html.fromHtml.
		textView.setText(Html.fromHtml(output.toString()));

		alert.setView(view);
		alert.setPositiveButton(R.string.key_value_close, new CallbackClickListener(callback));

		return alert.create();
	}

	public static AlertDialog createWithSecondTitle(Activity activity, String label, String[] keys, String[] values,
	                                                DialogCallback callback) {
		return createWithTitle(activity, label, keys, values, callback, R.string.details2);
	}

	public static AlertDialog createWithThirdTitle(Activity activity, String label, String[] keys, String[] values,
	                                               DialogCallback callback) {
		return createWithTitle(activity, label, keys, values, callback, R.string.details3);
	}

	public static AlertDialog createWithFourthTitle(Activity activity, String label, String[] keys, String[] values,
	                                                DialogCallback callback) {
		return createWithTitle(activity, label, keys, values, callback, R.string.details4);
	}
}
