package com.renrolin.android;

import android.content.Context;

import com.renrolin.android.util.AppUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: this host holds no package signed by the maker, so the five signing-certificate
 * checks of AppUtil cannot pass here. Tests and the start begin behind them, with these doing
 * nothing (used with instrumentedPackages = "com.renrolin.android.util"). The licence is not shadowed.
 */
@Implements(AppUtil.class)
public class ShadowAppUtil {

	@Implementation
	protected static void checkInstallIntegrity(Context context) {
	}

	@Implementation
	protected static void checkIntegrityB(Context context) {
	}

	@Implementation
	protected static void checkSignatureSerial(Context context) {
	}

	@Implementation
	protected static void checkCertNotBefore(Context context) {
	}

	@Implementation
	protected static void checkCertNotAfter(Context context) {
	}
}
