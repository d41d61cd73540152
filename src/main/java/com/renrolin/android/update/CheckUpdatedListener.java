/*
 * Listener for the "already the latest version" dialog: it cancels the dialog and calls
 * UpdateManager.handleRetryAction with the stored request code, so a check started with code 1
 * returns to the about page.
 */
package com.renrolin.android.update;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * 检查结果为最新版本
 */
class CheckUpdatedListener implements DialogInterface.OnClickListener {
	/** 事件处理器 */
	final CheckResultHandler handler;
	/** 页面对象 */
	private final Activity activity;
	/** 请求ID */
	private final int requestCode;
	
	CheckUpdatedListener(CheckResultHandler handler, Activity activity, int requestCode) {
		this.handler = handler;
		this.activity = activity;
		this.requestCode = requestCode;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		UpdateManager.handleRetryAction(activity, requestCode);
	}
}
