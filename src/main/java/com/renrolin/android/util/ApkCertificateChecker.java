/*
 * Reads the signing certificate of the app's own package by opening its installed APK as a jar and
 * parsing the META-INF/CERT.RSA entry with an X.509 CertificateFactory. Any failure returns null
 * instead of throwing: package not found, APK unreadable, entry absent, stream error or parse
 * error.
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

class ApkCertificateChecker {
	private final Context context;

	ApkCertificateChecker(Context context) {
		this.context = context;
	}

	public Certificate getCertificate() {
		final PackageManager packageManager = this.context.getPackageManager();
		String packageName = this.context.getPackageName();
		int flags = PackageManager.GET_META_DATA;
		ApplicationInfo appInfo;
		try {
			 appInfo = packageManager.getApplicationInfo(packageName, flags);
		 } catch (PackageManager.NameNotFoundException e) {
			return (Certificate) null;
		 }
		JarFile jarFile;
		try {
			// Passing false opens the jar without signature verification, so only the raw entry
			// bytes are read.
			jarFile = new JarFile(appInfo.sourceDir, false);
		 } catch (IOException e) {
			return (Certificate) null;
		 }
		// Only this exact entry name is looked up, so an APK whose signature block has another
		// name yields null.
		final JarEntry jarEntry = jarFile.getJarEntry("META-INF/CERT.RSA");
		if (jarEntry == null) {
			try {
				jarFile.close();
			} catch (IOException e) {
			}
			return (Certificate) null;
		}
		InputStream inputStream;
		try {
			inputStream = jarFile.getInputStream(jarEntry);
		 } catch (final IOException e) {
			try { jarFile.close(); } catch (IOException x) {}
			return (Certificate) null;
		 }
		BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
		Certificate certificate = null;
		try {
			final CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
			// The factory parses the signature block into a collection. When it holds several
			// certificates only the first one from the iterator is kept, and an empty collection
			// leaves the result null.
			Collection<? extends Certificate> certificates = certificateFactory.generateCertificates(bufferedInputStream);
			if (certificates != null) {
				Iterator<? extends Certificate> iterator = certificates.iterator();
				if(iterator.hasNext()) {
					certificate = iterator.next();
				}
			}
		 } catch (CertificateException e) {
			return null;
		 } finally {
			 try { bufferedInputStream .close(); } catch (IOException t) { }
			try { jarFile.close(); } catch (IOException t) { }
		 }
		return certificate;
	}
}
