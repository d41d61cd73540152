/*
 * Background Runnable that asks UpdateManager.fetchNewerVersion for a newer version and reports to
 * CheckResultHandler with one what-0 message. The message says up to date when the result is null,
 * outdated with the VersionInfo, or failed on any exception.
 */
package com.renrolin.android.update;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

/**
 * 检查升级任务类
 */
class CheckTask implements Runnable {
	/** 事件处理器 */
	private final Handler handler;
	/** 页面对象 */
	private final Activity activity;
	
	CheckTask(Handler handler, Activity activity) {
		this.handler = handler;
		this.activity = activity;
	}
	
	@Override
	public void run() {
		Message msg = handler.obtainMessage();
		msg.what = 0;
		
		try {
			VersionInfo newVersion = UpdateManager.fetchNewerVersion(activity);//查看是否有较新版本
			if(newVersion==null)
				msg.obj = new Object[]{"CHECK_RESULT_UPDATED"};
			else
				msg.obj = new Object[]{"CHECK_RESULT_OUTDATED", newVersion};
		}
		catch(Exception e) {
			//检查更新时遇到错误
			msg.obj = new Object[]{"CHECK_FAILED"};
		}
		
		// Exactly one message is sent per run, so the handler gets a result even when the check
		// throws.
		handler.sendMessage(msg);
	}
	
	
}
