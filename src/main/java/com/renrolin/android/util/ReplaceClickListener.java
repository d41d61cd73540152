/*
 * Handles the second button of CalculationSaveListener's overwrite confirmation. It closes the
 * dialog and reopens the category choice through AppUtil.showCategoryChoice with the unchanged
 * folder list, labels, index, name and content, so the user can pick another folder or name.
 */
package com.renrolin.android.util;

import android.app.Activity;
import android.content.DialogInterface;

import com.renrolin.android.storage.LibraryFolder;

class ReplaceClickListener implements DialogInterface.OnClickListener {
	final CalculationSaveListener owner;
	private final Activity activity;
	private final int index;
	private final LibraryFolder[] items;
	private final String[] categories;
	private final String name;
	private final String content;

	ReplaceClickListener(CalculationSaveListener owner, Activity activity, LibraryFolder[] items, String[] categories, int index, String name, String content) {
		this.owner = owner;
		this.activity = activity;
		this.items = items;
		this.categories = categories;
		this.index = index;
		this.name = name;
		this.content = content;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		dialogInterface.cancel();
		AppUtil.showCategoryChoice(activity, items, categories, index, name, content);
	}
}
