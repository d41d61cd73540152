/*
 * Singleton that works out the current FavoriteMeta once and caches it. It first tries the value
 * kept in AppPreferences. If that fails to parse or to validate, it reads from SkeletonStorage,
 * and a valid record found there is written back to the preferences. When neither source yields a
 * valid record, null is cached.
 */
package com.renrolin.android.storage;

import android.content.Context;

import com.renrolin.android.R;
import com.renrolin.android.util.AppUtil;
import com.renrolin.android.util.ViewFinder;

public class FavoriteResolver {

	private static FavoriteResolver instance = null;

	private boolean resolved = false;
	private FavoriteMeta current = null;
	private Context appContext = null;

	private FavoriteResolver() {

	}

	public static synchronized FavoriteResolver getInstance(Context context) {

		if (instance == null) {
			instance = new FavoriteResolver();
			// Keeps the application context, not the caller's, because the singleton outlives any
			// shorter-lived context passed in.
			instance.appContext = context.getApplicationContext();
		}
		return instance;
	}

	/**
	 * Returns null when the record passes, otherwise the message to show. The account must be "b",
	 * or "a" with level 2; after that, the device identifier must match ignoring case.
	 */
	private String validate(FavoriteMeta data) {

		if (!"b".equalsIgnoreCase(data.getAccount())
			&& !("a".equalsIgnoreCase(data.getAccount()) && data.getLevel() == 2)) {
			return ViewFinder.getString2(appContext, R.string.limited_account);
		}
		if (!AppUtil.getDeviceIdentifier(appContext).equalsIgnoreCase(data.getDeviceId())) {
			return ViewFinder.getString2(appContext, R.string.different_device);
		}
		return null;
	}

	private FavoriteMeta resolve() {

		FavoriteMeta result = null;
		AppPreferences prefs = AppPreferences.getInstance(appContext);
		// 設定値に保存したライセンスを確認する
		FavoriteMeta data = FavoriteMeta.fromStorage(appContext, prefs.getLicenseData());
		if (!data.isFailed()) {
			result = data;
		}
		// 有効なライセンスが存在するか確認する
		if (result != null && validate(result) != null) {
			result = null;
		}
		// ストレージからライセンスを確認する
		if (result == null) {
			SkeletonStorage storage = SkeletonStorage.getInstance(appContext);
			if (storage.getReadState().isSuccessful()) {
				String license = storage.readLicense();
				data = FavoriteMeta.fromStorage(appContext, license);
				if (!data.isFailed()) {
					result = data;
				}
				// 有効なライセンスが存在するか確認する
				if (result != null && validate(result) != null) {
					result = null;
				}
				// 有効なライセンスが存在する場合は設定値にライセンスを保存する
				if (result != null) {
					// The preferences are updated only when the storage write state reports
					// success, even though the write itself goes to the preferences.
					if (storage.getWriteState().isSuccessful()) {
						prefs.setLicenseData(result.getStorageKey());
					}
				}
			}
		}
		// 有効なライセンスIDを返す
		return result;
	}

	public FavoriteMeta getCurrent() {

		// The flag is set whatever resolve returns, so a null result is cached too and resolve
		// runs only once per instance.
		if (!resolved) {
			current = resolve();
			resolved = true;
		}
		return current;
	}
}
