/*
 * Runs the whole update flow. checkForUpdate removes an upgrade file left by an installed update
 * and, at most every six hours, starts a silent check. startCheck runs fetchNewerVersion on a new
 * thread and sends its result to CheckResultHandler, whose dialog can lead to showDownloadDialog.
 * That runs downloadApk on a worker thread, which streams the apk to the upgrade file and reports
 * to DownloadHandler, which finally calls installApk. Every dialog button ends in
 * handleRetryAction with the request code carried along the chain.
 */
package com.renrolin.android.update;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.renrolin.android.R;
import com.renrolin.android.storage.AppPreferences;
import com.renrolin.android.storage.SkeletonStorage;
import com.renrolin.android.storage.StorageStatus;
import com.renrolin.android.util.AppConstants;
import com.renrolin.android.util.AppUtil;
import com.renrolin.android.util.ViewFinder;
import com.renrolin.common.StringUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 程序更新管理类
 */
public class UpdateManager {

	/**
	 * 解析版本号
	 */
	private static int parseVersionNumber(String verStr) {
		// Packs a dotted version into one integer: the first part is kept as written, and each
		// later part must have one or two characters and is padded to two. For example, "1.2.10"
		// gives "1"+"02"+"10" = 10210. An empty or three-character later part throws
		// RuntimeException.
		String[] parts = verStr.split("\\.");
		if(parts==null)
			throw new RuntimeException();
		StringBuffer sb = new StringBuffer();
		for(int i=0; i<parts.length; i++) {
			String part = parts[i];
			if(part==null)
				throw new RuntimeException();
			if(i==0)
				sb.append(part);
			else {
				switch(part.length()) {
				case 1: sb.append('0').append(part); break;
				case 2: sb.append(part); break;
				default: throw new RuntimeException();
				}
			}
		}
		// Non-digits, or a value beyond int range, also end as RuntimeException, which
		// fetchNewerVersion lets propagate to CheckTask.
		try {
			return Integer.parseInt(sb.toString());
		}
		catch(NumberFormatException e) {
			throw new RuntimeException();
		}
	}
	
	/**
	 * 获取升级信息的json字符串
	 * @throws IOException 
	 */
	private static String fetchVersionJson() throws IOException {
		InputStreamReader is = null;
		String json = null;
		String url = AppConstants.VERSION_INFO_URL;
		// This system property applies to the whole process, so HTTP keep-alive is off for the apk
		// download and every other HttpURLConnection too.
		if(!"false".equals(System.getProperty("http.keepAlive")))
			System.setProperty("http.keepAlive", "false");
		HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
		conn.setRequestProperty("Accept-Charset", "UTF-8");
		// Any status other than 200 returns null, which VersionInfo.parse marks invalid, so the
		// check ends as failed.
		if(conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			json = null;
		else {
			StringBuffer json_sb = new StringBuffer();
			try {
				is = new InputStreamReader(conn.getInputStream(), "UTF-8");
				// The body is read as UTF-8 in 512-character chunks until end of stream. The
				// reader is closed even when a read throws, and an error on close is ignored.
				char[] buf = new char[512];
				int readChars = 0;
				while((readChars=is.read(buf)) != -1)
					json_sb.append(buf, 0, readChars);
				json = json_sb.toString();
			}
			finally {
				if(is != null)
					try {
						is.close();
					} catch (IOException e) {}
			}
		}
		return json;
	}
	
	/**
	 * 检查更新
	 */
	public static void checkForUpdate(Activity activity) {
		AppPreferences vih = AppPreferences.getInstance(activity);
		
		String upgradeFlag = vih.getUpgradeFlag();
		//获取版本号
		String curVersion = AppUtil.getAppVersion(activity);
		// A flag that is set and differs from the running version means the downloaded update was
		// installed. The old file is then deleted and the flag cleared, but only when storage is
		// writable. Errors are ignored, and if the flag stays set the cleanup runs again on the
		// next call.
		if(StringUtils.isNotEmpty(upgradeFlag) && StringUtils.isNotEmpty(curVersion) && !upgradeFlag.equals(curVersion)) {
			SkeletonStorage ss = SkeletonStorage.getInstance(activity);
			StorageStatus ws = ss.getWriteState();
			if(ws.isSuccessful()) {
				try {
					ss.deleteUpgradeFile();
					vih.setUpgradeFlag(null);
				}
				catch(Exception e) {/*ignore*/}
			}
		}
		
		long now = System.currentTimeMillis();
		//距上次检查超过6小时
		if(now >= vih.getLastVersionCheckTime() + 21600000L)
			startCheck(activity, true, 0);
	}

	/**
	 * 处理重试操作
	 */
	static void handleRetryAction(Activity activity, int requestCode) {
		// Only request code 1 has an action, reopening the about page; code 0 from the automatic
		// check, and any other code, does nothing.
		switch(requestCode) {
		//关于页面
		case 1://关于页面
			AppUtil.showAbout(activity);
			break;
		}
	}
	
	/** 
	 * 启动检查更新
	 */
	public static void startCheck(Activity activity, boolean silent, int requestCode) {
		// The Handler binds to the calling thread's Looper, so this must be called on a thread
		// that has one, and the result dialogs run there.
		Handler cHandler = new Handler(new CheckResultHandler(silent, activity, requestCode));
		
		Thread tc = new Thread(new CheckTask(cHandler, activity));
		tc.start();
	}
	
	/**
	 * 安装新版
	 */
	static void installApk(Context activity, File apk) {
		// 通过Intent安装APK文件 
		Intent it = new Intent();
		it.setAction(Intent.ACTION_VIEW);
		// A file Uri with the package-archive MIME type asks the system to open the apk for
		// installation.
		it.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		activity.startActivity(it);
	}
	
	/**
	 * 查看是否有较新版本
	 */
	static VersionInfo fetchNewerVersion(Context context) {
		// Every failure throws RuntimeException: no network, an empty current version, a fetch
		// error, invalid JSON or an unparseable version. CheckTask turns it into CHECK_FAILED,
		// while null means up to date.
		if(!AppUtil.isNetworkAvailable(context))
			throw new RuntimeException();
		
		VersionInfo result = null;
		
		String curVersion = AppUtil.getAppVersion(context); //获取当前程序版本号
		if(StringUtils.isEmpty(curVersion))
			throw new RuntimeException();

		String json = null;		//获取服务端版本信息的json字符串
		try {
			json = fetchVersionJson();
		}
		catch(Exception e) {
			//网络问题
			throw new RuntimeException();
		}		
		VersionInfo vi = VersionInfo.parse(json);	//解析json
		if(vi.isInvalid())
			throw new RuntimeException();
		
		String newVersion = vi.getVersionNumber();//获取版本号
		int nCurVersion = parseVersionNumber(curVersion);
		int nNewVersion = parseVersionNumber(newVersion);
		
		// Only a strictly larger server version counts as newer. For example, current "1.2" is 102
		// and server "1.3" is 103, so the VersionInfo is returned; if the values are equal, the
		// result is null.
		if(nCurVersion < nNewVersion)//如果现在的版本比新版本小
			result = vi;
		
		return result;
	}
	
	/**
	 * 显示下载对话框
	 */
	static void showDownloadDialog(Activity activity, VersionInfo newVersion, int requestCode) {
		ProgressDialog pd = new ProgressDialog(activity);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage(ViewFinder.getString2(activity, R.string.messages_process_updating));
		// The maximum is the apk size in bytes, matching DownloadHandler's cap. The dialog is
		// shown only when DOWNLOAD_STARTED arrives, and the Handler below binds to the calling
		// thread's Looper.
		pd.setMax((int)newVersion.getApkSize());
		pd.setProgress(0);

		Handler dHandler = new Handler(new DownloadHandler(pd, newVersion, activity, requestCode));
		
		Thread td = AppUtil.newWorkerThread(new DownloadTask(activity, newVersion, dHandler));
		td.start();
	}
	
	/**
	 * 下载APK
	 * @param what 发送消息所用的what值
	 * @throws IOException
	 */
	static void downloadApk(Context context, VersionInfo newVersion, int what, Handler dHandler) throws IOException {
		Message msg;

		// Messages arrive in this order: started, then either the storage failure and return, or
		// progress messages and finished. An IOException skips finished and escapes to
		// DownloadTask.
		msg = dHandler.obtainMessage();
		msg.what = what;
		msg.obj = new Object[]{"DOWNLOAD_STARTED"};
		dHandler.sendMessage(msg);
		
		SkeletonStorage ss = SkeletonStorage.getInstance(context);
		StorageStatus ws = ss.getWriteState();
		// If storage is not writable, nothing is downloaded, and the status object goes with the
		// message so DownloadHandler can pick its text.
		if(!ws.isSuccessful()) {
			msg = dHandler.obtainMessage();
			msg.what = what;
			msg.obj = new Object[]{"DOWNLOAD_FAILED_SDCARD_UNAVAILABLE", ws};
			dHandler.sendMessage(msg);
			return;
		}
		
		File upgrade = ss.getUpgradeFile();
		
		String apkUrl = newVersion.getApkUrl();//获取新版本内容
		HttpURLConnection conn = (HttpURLConnection)new URL(apkUrl).openConnection();
		InputStream is = null;
		OutputStream os = null;
		try {
			is = conn.getInputStream();
			// FileOutputStream truncates an existing upgrade file, so an earlier download is
			// overwritten.
			os = new BufferedOutputStream(new FileOutputStream(upgrade));
			long apkSize = newVersion.getApkSize();
			long recvSize = 0;
			int newState = 0;
			byte[] buffer = new byte[1024];
			int recved = 0;
			while((recved=is.read(buffer)) != -1) {
				os.write(buffer, 0, recved);
				recvSize += recved;
				// A message is sent only when the whole percent changes. With an apkSize of
				// 2,000,000, the first message comes once 20,000 bytes have arrived (1%). An
				// apkSize of 0 throws ArithmeticException here, which DownloadTask reports as
				// DOWNLOAD_FAILED_OTHER.
				if((int)(recvSize*100/apkSize) != newState) {
					newState = (int)(recvSize*100/apkSize);
					msg = dHandler.obtainMessage();
					msg.what = what;
					msg.obj = new Object[]{"DOWNLOAD_PROGRESS_CHANGED", new Long(recvSize)};
					dHandler.sendMessage(msg);
				}
			}
		}
		finally {
			if(is!=null)
				try { is.close(); } catch(IOException e){}
			if(os!=null)
				try { os.close(); } catch(IOException e){}
		}
		
		// Finished is sent only after both streams are closed, so the installer receives the fully
		// flushed file.
		msg = dHandler.obtainMessage();
		msg.what = what;
		msg.obj = new Object[]{"DOWNLOAD_FINISHED", upgrade};
		dHandler.sendMessage(msg);
	}
	
}
