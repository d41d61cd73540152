/*
 * Drives the download progress dialog from the what-0 messages posted by UpdateManager.downloadApk
 * and DownloadTask. Each message is an Object[] holding a status string and an optional payload.
 * Started shows the dialog and progress moves its bar. The two failure cases close it and open an
 * error dialog whose listener calls handleRetryAction. Finished closes it, runs the retry action
 * and starts the installer on the downloaded file.
 */
package com.renrolin.android.update;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.renrolin.android.R;
import com.renrolin.android.storage.StorageStatus;
import com.renrolin.android.util.AppUtil;

import java.io.File;

/**
 * 下载处理类
 */
class DownloadHandler implements Handler.Callback {
	
	/** 进度条组件对象 */
	private final ProgressDialog progressDialog;
	/** 版本信息 */
	private final VersionInfo versionInfo;
	/** 页面对象 */
	private final Activity activity;
	/** 请求ID */
	private final int requestCode;
	
	DownloadHandler(ProgressDialog progressDialog, VersionInfo versionInfo, Activity activity, int requestCode) {
		this.progressDialog = progressDialog;
		this.versionInfo = versionInfo;
		this.activity = activity;
		this.requestCode = requestCode;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		if(msg.what==0) {
			Object[] params = (Object[])msg.obj;
			Object status = params[0];
			
			if("DOWNLOAD_STARTED".equals(status)) {
				progressDialog.show();
			}
			else if("DOWNLOAD_PROGRESS_CHANGED".equals(status)) {
				long recvSize = (Long)params[1];
				// The byte count is capped at the apk size, which is also the bar's maximum, so
				// extra bytes leave the bar full. For example, 5,300,000 bytes received of
				// 5,242,880 shows 5,242,880.
				progressDialog.setProgress(Math.min((int)recvSize, (int)versionInfo.getApkSize()));
			}
			else if("DOWNLOAD_FAILED_SDCARD_UNAVAILABLE".equals(status)) {
				StorageStatus ws = (StorageStatus)params[1];
				AppUtil.cancelDialog(progressDialog);
				// A storage permission of 0 selects the no-SD-card message; any other value
				// selects the not-available message.
				AppUtil.showConfirmDialog(activity,
						R.string.messages_title_sdcard_error, ws.getPermission()==0 ? R.string.messages_updating_nosdcard : R.string.messages_updating_sdcard_notavailable, 
						new SdCardErrorListener(this, activity, requestCode));
			}
			else if("DOWNLOAD_FAILED_OTHER".equals(status)) {
				AppUtil.cancelDialog(progressDialog);

				AppUtil.showConfirmDialog(activity,
						R.string.messages_title_download_error, R.string.messages_updating_network_error,
						new DownloadErrorListener(this, activity, requestCode));
			}
			else if("DOWNLOAD_FINISHED".equals(status)) {
				AppUtil.cancelDialog(progressDialog);
				
				// The retry action runs before the install intent, so with request code 1 the
				// about page opens first and the installer starts on top of it.
				UpdateManager.handleRetryAction(activity, requestCode);
				File upgrade = (File)params[1];
				UpdateManager.installApk(activity, upgrade);//安装新版本
			}
		}
		
		return true;
	}
}
