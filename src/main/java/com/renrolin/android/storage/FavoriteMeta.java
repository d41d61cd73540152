/*
 * Builds a record from a stored encrypted string. The string is decrypted with AppUtil.decryptRsa,
 * and the MD5 hex checksum that follows the last '|' is checked. The body is then split on ':'
 * into ten fields: mode, level, account, device id, alias, key bytes, optional extra text,
 * optional start and end times, and an update time. Any exception during this only sets the failed
 * flag, so callers must check isFailed() before using the getters.
 */
package com.renrolin.android.storage;

import android.content.Context;

import com.renrolin.android.util.AppUtil;
import com.renrolin.common.StringUtils;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

import java.io.UnsupportedEncodingException;

public class FavoriteMeta {

	/**
	 * Never returns null. A null or empty value, a bad checksum or a malformed field all end in an
	 * instance marked failed, not in a thrown exception.
	 */
	public static FavoriteMeta fromStorage(Context context, String val) {

		FavoriteMeta data = new FavoriteMeta();
		data.storageKey = val;
		try {
			data.parseRecord(context);
		} catch (Exception e) {
			data.markFailed();
		}
		return data;
	}

	private int mode;
	private int level;
	private String account;
	private String deviceId;
	private String alias;
	private byte[] keyBytes;
	private long updatedAt;
	private String storageKey = null;
	private boolean failed = false;
	private String extra = null;
	/**
	 * Both times stay at -1 when their field is empty.
	 */
	private long startTime = -1L;
	private long endTime = -1L;

	private FavoriteMeta() {

	}

	private void parseRecord(Context context) throws UnsupportedEncodingException {

		if (StringUtils.isEmpty(storageKey)) {
			throw new RuntimeException();
		}
		// extract
		String source = AppUtil.decryptRsa(context, storageKey);
		// the record ends with '|' followed by its checksum
		int in = source.lastIndexOf('|');
		if (in == -1) {
			throw new RuntimeException();
		}
		String str = source.substring(0, in);
		String crc = source.substring(in + 1);
		// The checksum is the lowercase hex MD5 of everything before the last '|'; it is compared
		// with the text after the '|' ignoring case.
		String check = new String(Hex.encodeHex(DigestUtils.md5(str)));
		if (!check.equalsIgnoreCase(crc)) {
			throw new RuntimeException();
		}
		// Fewer than ten fields make an index throw ArrayIndexOutOfBoundsException. fromStorage
		// turns that into a failed record.
		String[] arr = str.split(":");
		mode = Integer.parseInt(arr[0]);
		// Mode must be 0 or 1, and level must be 0 to 2; any other value fails the record.
		if (mode < 0 || mode > 1) {
			throw new RuntimeException();
		}
		level = Integer.parseInt(arr[1]);
		if (level < 0 || level > 2) {
			throw new RuntimeException();
		}
		account = arr[2];
		deviceId = arr[3];
		alias = arr[4];
		// Base64 text is turned into bytes as ISO-8859-1. The decoded extra bytes are then read as
		// UTF-8 text.
		keyBytes = Base64.decodeBase64(arr[5].getBytes("ISO-8859-1"));
		String extraStr = arr[6];
		if (StringUtils.isNotEmpty(extraStr)) {
			byte[] extraBytes = Base64.decodeBase64(extraStr.getBytes("ISO-8859-1"));
			extra = new String(extraBytes, "UTF-8");
		}
		String startTimeStr = arr[7];
		if (StringUtils.isNotEmpty(startTimeStr)) {
			startTime = Long.parseLong(startTimeStr);
		}
		String endTimeStr = arr[8];
		if (StringUtils.isNotEmpty(endTimeStr)) {
			endTime = Long.parseLong(endTimeStr);
		}
		updatedAt = Long.parseLong(arr[9]);
	}

	private void markFailed() {

		failed = true;
	}

	public boolean isFailed() {

		return failed;
	}

	public String getStorageKey() {

		return storageKey;
	}

	public int getLevel() {

		return level;
	}

	public String getAccount() {

		return account;
	}

	public String getDeviceId() {

		return deviceId;
	}

	public byte[] getKeyBytes() {

		return keyBytes;
	}

	public String getExtra() {

		return extra;
	}
}
