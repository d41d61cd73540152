/*
 * Turns the single what-0 message that CheckTask posts into a dialog, on the thread whose Looper
 * owns the wrapping Handler. The message object is an Object[]: slot 0 is a status string, and
 * slot 1 is the newer VersionInfo in the outdated case. A failed check shows an error only when
 * the check is not silent. An up-to-date result stores the check time and, if not silent, says so.
 * An outdated result stores the time and always asks the user to update.
 */
package com.renrolin.android.update;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.renrolin.android.R;
import com.renrolin.android.storage.AppPreferences;
import com.renrolin.android.util.AppUtil;
import com.renrolin.android.util.ViewFinder;

/**
 * 检查升级结果处理类
 */
class CheckResultHandler implements Handler.Callback {
	
	/** 是否静默检查 */
	private final boolean silent;
	/** 页面对象 */
	private final Activity activity;
	/** 请求ID */
	private final int requestCode;
	
	CheckResultHandler(boolean silent, Activity activity, int requestCode) {
		this.silent = silent;
		this.activity = activity;
		this.requestCode = requestCode;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		if(msg.what==0) {
			Object[] params = (Object[])msg.obj;
			Object status = params[0];
			
			// A failure leaves the last check time unchanged, so checkForUpdate tries again on its
			// next call instead of waiting six hours.
			if("CHECK_FAILED".equals(status)) {
				//检查更新时遇到错误
				if(!silent)		//如果不是静默检查
					AppUtil.showConfirmDialog(activity,
							R.string.messages_title_error, R.string.messages_updating_exception,
							new CheckFailedListener(this, activity, requestCode));
			}
			else if("CHECK_RESULT_UPDATED".equals(status)) {
				//检查后结果为无需更新（已经最新）
				AppPreferences.getInstance(activity).setLastVersionCheckTime(System.currentTimeMillis());
				if(!silent)		//如果不是静默检查
					AppUtil.showConfirmDialog(activity,
							R.string.messages_title_warn, R.string.messages_updating_latestversion,
							new CheckUpdatedListener(this, activity, requestCode));
			}
			else if("CHECK_RESULT_OUTDATED".equals(status)) {
				//检查后结果为已有新版本可以更新
				VersionInfo newVersion = (VersionInfo)params[1];
				
				// This branch has no silent test, so even an automatic check always offers a newer
				// version. The time is stored before the dialog opens, so declining still counts
				// as a check.
				AppPreferences vih = AppPreferences.getInstance(activity);
				vih.setLastVersionCheckTime(System.currentTimeMillis());
				
				AppUtil.showTitledYesNoDialog(activity, R.string.messages_title_confirm_updating,
						String.format(ViewFinder.getString2(activity, R.string.messages_updating_newversion_confirm), 
								newVersion.getVersionNumber(), newVersion.getComment()),
						new OutdatedUpdateListener(this, vih, activity, newVersion, requestCode),
						new OutdatedCancelListener(this, activity, requestCode));
			}
		}
		
		// Every message returns true, including unknown what values, so the Handler never passes
		// it on to its own handleMessage.
		return true;
	}
}
