/*
 * Overwrite-confirmation button for CalculationSaveListener. It closes the dialog and records the
 * content through AppUtil.recordWithType1 under the category, name and label already resolved. The
 * existence check is not repeated, because that check is what led to this dialog.
 */
package com.renrolin.android.util;

import android.app.Activity;
import android.content.DialogInterface;

import com.renrolin.android.storage.SkeletonStorage;

class SaveRetryClickListener implements DialogInterface.OnClickListener {
	final CalculationSaveListener owner;
	private final Activity activity;
	/**
	 * Storage instance whose write state was found successful before this listener was built.
	 */
	private final SkeletonStorage store;
	private final String category;
	private final String name;
	private final String content;
	private final String label;

	SaveRetryClickListener(CalculationSaveListener owner, Activity activity, SkeletonStorage store, String category, String name, String content, String label) {
		this.owner = owner;
		this.activity = activity;
		this.store = store;
		this.category = category;
		this.name = name;
		this.content = content;
		this.label = label;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		dialogInterface.cancel();
		AppUtil.recordWithType1(this.activity, this.store, this.category, this.name, this.content, this.label);
	}
}
