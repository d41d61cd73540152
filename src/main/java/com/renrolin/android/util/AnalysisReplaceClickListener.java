/*
 * Dialog button handler that closes its dialog and sends the user back to the category choice
 * through AppUtil.showCategoryChoice2. It passes on the folder list, category labels, selected
 * index, entered name and content, so the analysis save can be tried again.
 */
package com.renrolin.android.util;

import android.app.Activity;
import android.content.DialogInterface;

import com.renrolin.android.storage.LibraryFolder;

class AnalysisReplaceClickListener implements DialogInterface.OnClickListener {
	final AnalysisSaveListener owner;
	private final Activity activity;
	/**
	 * The folder position is passed on unchanged, and -1 stands for the built-in analyses group
	 * chosen in AnalysisSaveListener.
	 */
	private final int index;
	private final LibraryFolder[] items;
	private final String[] categories;
	private final String name;
	private final String content;

	AnalysisReplaceClickListener(AnalysisSaveListener owner, Activity activity, LibraryFolder[] items, String[] categories, int index, String name, String content) {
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
		AppUtil.showCategoryChoice2(activity, items, categories, index, name, content);
	}
}
