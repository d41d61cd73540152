/*
 * Positive-button listener for the "new version available" dialog: it cancels the dialog, records
 * the running version as the upgrade flag, and starts the download through
 * UpdateManager.showDownloadDialog.
 */
package com.renrolin.android.update;

import android.app.Activity;
import android.content.DialogInterface;

import com.renrolin.android.storage.AppPreferences;
import com.renrolin.android.util.AppUtil;

/**
 * 更新按钮事件处理器
 */
class OutdatedUpdateListener implements DialogInterface.OnClickListener {
	/** 事件处理器 */
	final CheckResultHandler handler;
	/** 键值对文件 */
	private final AppPreferences versionInfoHolder;
	/** 页面对象 */
	private final Activity activity;
	/** 新版本信息 */
	private final VersionInfo versionInfo;
	/** 请求ID */
	private final int requestCode;
	
	OutdatedUpdateListener(CheckResultHandler handler, AppPreferences versionInfoHolder, Activity activity, VersionInfo versionInfo, int requestCode) {
		this.handler = handler;
		this.versionInfoHolder = versionInfoHolder;
		this.activity = activity;
		this.versionInfo = versionInfo;
		this.requestCode = requestCode;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		// The flag holds the version running now. When a later launch reports a different version,
		// checkForUpdate sees the mismatch, deletes the upgrade file and clears the flag.
		versionInfoHolder.setUpgradeFlag(AppUtil.getAppVersion(activity));
		UpdateManager.showDownloadDialog(activity, versionInfo, requestCode);
	}
}
