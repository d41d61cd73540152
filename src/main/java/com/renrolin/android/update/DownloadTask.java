/*
 * Background Runnable that calls UpdateManager.downloadApk with what 0, so every start, progress
 * and result message reaches the DownloadHandler behind the given Handler.
 */
package com.renrolin.android.update;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

/**
 * 下载任务类
 */
class DownloadTask implements Runnable {
	/** 页面对象 */
	private final Activity activity;
	/** 版本信息 */
	private final VersionInfo versionInfo;
	/** 事件处理器 */
	private final Handler handler;
	
	DownloadTask(Activity activity, VersionInfo versionInfo, Handler handler) {
		this.activity = activity;
		this.versionInfo = versionInfo;
		this.handler = handler;
	}
	
	@Override
	public void run() {
		try { UpdateManager.downloadApk(activity, versionInfo, 0, handler); }
		catch(Exception e) {
			// Any exception, such as a connection, read or write error, becomes one
			// DOWNLOAD_FAILED_OTHER message, which closes the progress dialog and shows the
			// network error.
			Message msg = handler.obtainMessage();
			msg.what = 0;
			msg.obj = new Object[]{"DOWNLOAD_FAILED_OTHER"};
			handler.sendMessage(msg);
		}
	}
}
