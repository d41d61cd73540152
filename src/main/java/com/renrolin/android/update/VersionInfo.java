/*
 * Holds the server's update description, parsed from JSON with the keys verNum, apkSize, apkUrl
 * and comment. parse never throws: any problem marks the object invalid. Callers must check
 * isInvalid first, because the getters may then return null, -1 or partly filled values.
 */
package com.renrolin.android.update;

import com.renrolin.common.RegexEngine;
import com.renrolin.common.RegexPattern;
import com.renrolin.common.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本信息
 */
public class VersionInfo {
	
	/** 匹配换行 */
	private final static RegexPattern NEWLINE_PATTERN = RegexEngine.getInstance().compile("\\s*[\\r\\n]\\s*");
	
	/** 构造器 */
	private VersionInfo() {}
	
	/** json */
	private String json = null;
	/** 是否是无效信息 */
	private boolean invalid = false;
	/** 版本号 */
	private String versionNumber = null;
	/** apk文件大小 */
	private long apkSize = -1;
	/** apk文件下载地址 */
	private String apkUrl = null;
	/** 注释 */
	private String comment = null;
	
	public static VersionInfo parse(String json) {
		VersionInfo vi = new VersionInfo();
		vi.json = json;
		try {vi.parseJson();}
		catch(Exception e) {
			vi.markInvalid();
		}
		return vi;
	}
	
	/** 解析json */
	private void parseJson() throws JSONException {
		if(StringUtils.isEmpty(json))
			throw new RuntimeException();
		
		JSONObject jsonObj = new JSONObject(json);
		versionNumber = jsonObj.getString("verNum");
		if(StringUtils.isEmpty(versionNumber))
			throw new RuntimeException();
		// The apkSize value must go through Long.parseLong; otherwise the exception marks the info
		// invalid. A missing key or an empty verNum or apkUrl does the same.
		apkSize = Long.parseLong(jsonObj.getString("apkSize"));
		apkUrl = jsonObj.getString("apkUrl");
		if(StringUtils.isEmpty(apkUrl))
			throw new RuntimeException();
		comment = jsonObj.getString("comment");
		if(comment==null)
			comment = "";
		// The comment is trimmed, and each line break together with the whitespace around it
		// becomes one \n. A non-empty comment then gets a trailing newline before it is formatted
		// into the update prompt. For example, " fix a \r\n  fix b " becomes "fix a\nfix b\n".
		comment = comment.trim();
		if(comment.length()!=0) {
			comment = RegexEngine.getInstance().replaceAll(comment, NEWLINE_PATTERN, "\n");
			comment = comment + "\n";
		}
	}
	
	/** 标记为无效信息 */
	private void markInvalid() {
		invalid = true;
	}
	
	/** 是否是无效版本信息 */
	public boolean isInvalid() {
		return invalid;
	}
	
	/** 获取版本号 */
	public String getVersionNumber() {
		return versionNumber;
	}
	
	/** 获取apk文件大小 */
	public long getApkSize() {
		return apkSize;
	}
	
	/** 获取apk地址 */
	public String getApkUrl() {
		return apkUrl;
	}
	
	/** 获取注释 */
	public String getComment() {
		return comment;
	}
	
	
}
