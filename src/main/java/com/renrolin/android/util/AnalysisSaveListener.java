/*
 * Receives the name typed for saving an analysis, checks it, and then writes the content to
 * SkeletonStorage or opens a follow-up dialog. A rejected name shows a confirm dialog whose
 * AnalysisReplaceClickListener returns to the category choice. A name already used in the target
 * folder shows a yes/no dialog wired to LicenseConfirmListener and ChoiceClickListener. Otherwise
 * the entry is recorded at once through AppUtil.recordWithType2.
 */
package com.renrolin.android.util;

import android.app.Activity;
import android.content.DialogInterface;

import com.renrolin.android.R;
import com.renrolin.android.dialog.InputCallback;
import com.renrolin.android.storage.LibraryFolder;
import com.renrolin.android.storage.SkeletonStorage;
import com.renrolin.android.storage.StorageStatus;
import com.renrolin.common.RegexEngine;
import com.renrolin.common.StringUtils;

class AnalysisSaveListener implements InputCallback {
	private final LibraryFolder[] items;
	private final Activity activity;
	private final String content;
	private final String[] categories;

	AnalysisSaveListener(Activity activity, LibraryFolder[] items, String content, String[] categories) {
		this.activity = activity;
		this.items = items;
		this.content = content;
		this.categories = categories;
	}
	@Override
	public void onInput(final DialogInterface dialog, final int idx, final String input) {
		String folderLabel;
		String entryCategory;
		// The input dialog is closed first, on every path, before any message or follow-up dialog
		// is shown.
		dialog.cancel();
		final boolean isEmpty = StringUtils.isEmpty(input);
		boolean invalidName = true;
		int messageId;
		// The checks run in order and the first failure picks the message: an empty name, then a
		// banned character, then more than 50 characters. A 50-character name passes, while a
		// 51-character one without banned characters gets the too-long message.
		if (isEmpty) {
			messageId = R.string.msg_save_name_empty;
		} else if (RegexEngine.getInstance().contains(input, AppConstants.INVALID_NAME_PATTERN)) {
			messageId = R.string.msg_save_name_ban_char;
		} else if (input.length() > 50) {
			messageId = R.string.msg_save_name_too_long;
		} else {
			messageId = -1;
			invalidName = false;
		}
		if (invalidName) {
			AppUtil.showConfirmDialog(activity, R.string.title_save_name_invalid, messageId, new AnalysisReplaceClickListener(this, activity, items, categories, idx, input, content));
		} else {
			SkeletonStorage storage = SkeletonStorage.getInstance(activity);
			StorageStatus status = storage.getWriteState();
			if (status.isSuccessful()) {
				// An index of -1 selects the built-in analyses group, and any other index must be
				// valid for items.
				if (idx == -1) {
					entryCategory = "_analyses";
					folderLabel = ViewFinder.getString2(activity, R.string.label_archives_group_analyses);
				} else {
					entryCategory  = items[idx].getName();
					Object displayValue = items[idx].getDisplayValue();
					// A folder's display value is either a string resource id, which is looked up
					// here, or some other object, which is used through String.valueOf.
					if (displayValue instanceof Integer) {
						folderLabel = ViewFinder.getString2(activity, ((Integer) displayValue).intValue());
					} else {
						folderLabel  = String.valueOf(displayValue);
					}
				}
				if (storage.entryExists(entryCategory, input, 2)) {
					AppUtil.showYesNoDialog(activity, R.string.title_confirm_save_overwrite, R.string.msg_confirm_save_overwrite, new LicenseConfirmListener(this, activity, storage, entryCategory, input, content, folderLabel), new ChoiceClickListener(this, activity, items, categories, idx, input, content));
				} else {
					AppUtil.recordWithType2(activity, storage, entryCategory, input, content, folderLabel);
				}
			} else {
				AppUtil.showStatusAlert(activity, status, null);
			}
		}
	}
}
