/*
 * Builds the dialog for entering a digit code in space-separated groups, shown beside the device
 * identifier. The code field has a length cap, accepts only the characters of
 * AppConstants.ACCEPTED_DIGITS, and is regrouped on every change by GroupingTextWatcher, which
 * reads maxDigits and groupSize from this class. Both buttons hand the field text to their
 * callbacks through the EditText listeners.
 */
package com.renrolin.android.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import com.renrolin.android.R;
import com.renrolin.android.util.AppUtil;
import com.renrolin.android.util.ViewFinder;
import com.renrolin.common.StringUtils;

public class GroupedCodeDialog {

	static int maxDigits = 20;
	static int groupSize = 4;
	/**
	 * Fixed once at class load: 20 digits plus 20 / 4 - 1 = 4 separating spaces gives 24
	 * characters; changing maxDigits or groupSize later does not update it, although
	 * GroupingTextWatcher reads them live.
	 */
	private static int maxInputLength = maxDigits + (maxDigits / groupSize) - 1;

	public static AlertDialog create(Activity activity, String code,
			EditTextCallback positiveCallback, EditTextCallback negativeCallback) {
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setTitle(R.string.grouped_code_title);

		View view = AppUtil.inflateLayout(activity, R.layout.grouped_code);
		EditText viewIdentifier = ViewFinder.findEditText(view, R.id.grouped_code_identifier);
		viewIdentifier.setEllipsize(null);
		String identifier = AppUtil.getDeviceIdentifier(activity);
		AppUtil.setTextIfChanged(viewIdentifier, identifier);
		viewIdentifier.setOnFocusChangeListener(new EditTextFocusListener(viewIdentifier));
		EditText viewCode = ViewFinder.findEditText(view, R.id.grouped_code_code);
		if (StringUtils.isNotEmpty(code)) {
			// A preset code is shown already grouped; a null or empty code leaves the field blank.
			AppUtil.setTextIfChanged(viewCode, AppUtil.groupDigits(code));
		}
		InputFilter[] filters = new InputFilter[1];
		filters[0] = new InputFilter.LengthFilter(maxInputLength);
		viewCode.setFilters(filters);
		viewCode.setKeyListener(new IntegerKeyListener());
		viewCode.addTextChangedListener(new GroupingTextWatcher());
		viewCode.requestFocus();

		alert.setView(view);
		alert.setPositiveButton(R.string.grouped_code_positive_button, new EditTextConfirmListener(
				viewCode, positiveCallback));
		alert.setNegativeButton(R.string.grouped_code_negative_button, new EditTextNegativeListener(
				negativeCallback, viewCode));

		return alert.create();
	}
}
