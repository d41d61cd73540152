/*
 * Result of a storage check from success or failure: code is 0 for read and 1 for write, and
 * permission, set only on failure, is 0 for unmounted media and 1 for a missing grant.
 */
package com.renrolin.android.storage;

public class StorageStatus {

	private int code = -1;
	private boolean successful = false;
	private int permission = -1;

	private StorageStatus() {
	}

	public static StorageStatus success(int code) {
		StorageStatus m = new StorageStatus();
		m.code = code;
		m.successful = true;
		return m;
	}

	public static StorageStatus failure(int code, int permission) {
		StorageStatus m = new StorageStatus();
		m.code = code;
		m.successful = false;
		m.permission = permission;
		return m;
	}

	public int getCode() {
		return code;
	}

	public boolean isSuccessful() {
		return successful;
	}

	public int getPermission() {
		return permission;
	}
}
