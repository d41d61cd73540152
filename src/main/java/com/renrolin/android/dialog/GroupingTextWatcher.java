/*
 * Keeps an editable digit field grouped: after each change it strips every space and reinserts one
 * after each GroupedCodeDialog.groupSize characters.
 */
package com.renrolin.android.dialog;

import android.text.Editable;
import android.text.TextWatcher;

class GroupingTextWatcher implements TextWatcher { //NO_UCD
	private boolean reformatting = false;

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public synchronized void afterTextChanged(Editable text) {
		// The edits below fire afterTextChanged again, and the flag makes those nested calls do
		// nothing.
		if (!reformatting) {
			reformatting = true;
			int textLength = text.length();
			CharSequence textOld = text.subSequence(0, textLength);
			int countOld = 0;
			for (int i = 0; i < textLength; i++) {
				if (textOld.charAt(i) != ' ') {
					countOld++;
				}
			}
			// Text with more than maxDigits non-space characters is left exactly as typed.
			if (countOld <= GroupedCodeDialog.maxDigits) {
				int i = 0;
				while (i < text.length()) {
					if (text.charAt(i) == ' ') {
						text.delete(i, i + 1);
					} else {
						i++;
					}
				}
				if (text.length() > 0) {
					int space = GroupedCodeDialog.groupSize;
					// One space per full group followed by more text: 9 digits give (9 - 1) / 4 =
					// 2 spaces at index 4 and 2 * 4 + 1 = 9, so 1234 5678 9; 8 digits give one
					// space and none trailing.
					int insertAtCount = (text.length() - 1) / space;
					for (int si = 0; si < insertAtCount; si++) {
						int index = ((si + 1) * space) + si;
						text.replace(index, index, " ");
					}
				}
			}
			reformatting = false;
		}
	}
}
