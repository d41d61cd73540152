package com.renrolin.android.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Takes the signing key from the package's manifest entry through jar verification, unlike the
 * CERT.RSA readers.
 */
class ManifestSignatureReader {
	/**
	 * Obtains the public key of the certificate that signed the
	 * AndroidManifest.xml entry of the installed package.
	 * 
	 * @param context The context to read information from.
	 * 
	 * @return The public key of the first signing certificate,
	 * 		or null if an error occurred or the entry is missing.
	 */
	public Key getSigningKey(Context context) {
		String packageName = context.getPackageName();
		PublicKey result = null;
		ApplicationInfo appInfo = null;
		try {
			// Get the application info as we need the sourceDir attribute, not the
			// package info.
			appInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			// If we can't read the package info, we can't read the signature.
			return null;
		}
		
		JarFile jar;
		try {
			// The one-argument JarFile constructor verifies signatures, which getCertificates
			// needs later.
			jar = new JarFile(appInfo.sourceDir);
		} catch (IOException e) {
			// Couldn't access it, no signature.
			return null;
		}
		// Missing manifest entry: the jar closes and null is returned.
		JarEntry entry = jar.getJarEntry("AndroidManifest.xml");
		if (entry == null) {
			// The file we want isn't present -- no signature
			try {
				jar.close();
			} catch(IOException e) {
				// Most likely "already closed", ignore
			}
			return null;
		}
		
		InputStream stream = null;
		BufferedInputStream bs = null;
		try {
			stream = jar.getInputStream(entry);
		} catch (IOException e) {
			try {
				jar.close();
			} catch(IOException e1) {
				// Most likely "already closed", ignore
			}
			return null;
		}

		// bs only serves the close in finally; the loop reads from stream directly.
		bs = new BufferedInputStream(stream);
		
		// The entry has to be read through before its certificates are available.
		byte[] buffer = new byte[1024];
		int n;
		
		try {
			while(true) {
				// Read bytes are discarded. Only reaching end of entry matters, because that
				// completes verification.
				n = stream.read(buffer, 0, buffer.length);
				// -1 indicates end of file reached
				if (n==-1) break;
			}
		} catch (IOException e) {
			// Whilst reading the file, it has gone missing or otherwise
			// become unreadable, return null.
			return null;
		} finally {
			try {
				bs.close();
			} catch(IOException e) {
				// Most likely "already closed", ignore
			}
			try {
				jar.close();
			} catch(IOException e) {
				// Most likely "already closed", ignore
			}
		}
		
		// Null for an unsigned entry. Only the first certificate's key is used; any others are
		// ignored.
		Certificate[] certs = entry.getCertificates();
		if(certs != null && certs.length != 0 && certs[0]!=null) {
			result = certs[0].getPublicKey();
		}
		return result;
	}
}
