/*
 * Handles the button of CalculationSaveListener's invalid-name dialog. It closes the dialog and
 * reopens the category choice through AppUtil.showCategoryChoice, with the same folders, labels,
 * index, rejected name and content, so the user can choose again.
 */
package com.renrolin.android.util;

import android.app.Activity;
import android.content.DialogInterface;

import com.renrolin.android.storage.LibraryFolder;

class OverwriteClickListener implements DialogInterface.OnClickListener {
	final CalculationSaveListener owner;
	private final Activity activity;
	/**
	 * -1 here means the built-in calculations group.
	 */
	private final int index;
	private final LibraryFolder[] items;
	private final String[] categories;
	private final String name;
	private final String content;

	OverwriteClickListener(CalculationSaveListener owner, Activity activity, LibraryFolder[] items, String[] categories, int index, String name, String content) {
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
