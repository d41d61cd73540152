/*
 * Opens the running app's own APK through its ApplicationInfo.sourceDir and returns the first
 * X.509 certificate parsed from the META-INF/CERT.RSA entry. Every lookup, open, read or parse
 * failure gives null, and the jar is closed before each return once it has been opened.
 */
package com.renrolin.android.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Collection;
import java.util.Iterator;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

class ApkCertificateReader {
	private final Context context;

	ApkCertificateReader(Context context) {
		this.context = context;
	}
	public Certificate getCertificate() {
		PackageManager packageManager = context.getPackageManager();
		String packageName = context.getPackageName();
		int flags = PackageManager.GET_META_DATA;
		ApplicationInfo applicationInfo;
		try {
			applicationInfo = packageManager.getApplicationInfo(packageName, flags);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
		JarFile apk;
		try {
			// The false flag skips jar signature verification, so the entry is read as plain
			// bytes.
			apk = new JarFile(applicationInfo.sourceDir, false);
		} catch (IOException e) {
			return null;
		}

		JarEntry jarEntry = apk.getJarEntry("META-INF/CERT.RSA");
		if (jarEntry == null) {
			try {
				apk.close();
			} catch (IOException e) {
			}
			return null;
		}

		InputStream stream;
		try {
			stream = apk.getInputStream(jarEntry);
		} catch (IOException e) {
			try {
				apk.close();
			} catch (IOException f) {
			}
			return null;
		}
		BufferedInputStream input = new BufferedInputStream(stream);
		Certificate certificate = null;
		try {
			CertificateFactory instance = CertificateFactory.getInstance("X.509");
			// If the entry holds more than one certificate, only the first one is returned, and if
			// it holds none, null is returned.
			Collection<? extends Certificate> certificates = instance.generateCertificates(input);
			if (certificates != null) {
				Iterator<? extends Certificate> iterator = certificates.iterator();
				if (iterator.hasNext()) {
					certificate = iterator.next();
				}
			}
		} catch (CertificateException e) {
			return null;
		} finally {
			try {
				input.close();
			} catch (IOException e) {
			}
			try {
				apk.close();
			} catch (IOException f) {
			}
		}
		return certificate;
	}
}
