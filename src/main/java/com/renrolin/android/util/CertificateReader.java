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

/**
 * Reader for the signing certificate of the app package,
 * taken from META-INF/CERT.RSA; may produce null.
 *
 */
class CertificateReader {
	private final Context context;

	/**
	 * @param context the context to read infomation out, not null
	 */
	CertificateReader(Context context) {
		// The context is kept and used on each readCertificate call; every call rereads the
		// package file.
		this.context = context;
	}

	/**
	 * @return the certificate for the signed jar, or null
	 */
	public Certificate readCertificate() {
		Certificate result = null;
		String packName = context.getPackageName();
		ApplicationInfo appInfo = null;
		
		// If you can't get the app info, there's no appinfo.
		try {
			appInfo = context.getPackageManager().
					getApplicationInfo(packName, PackageManager.GET_META_DATA);
		}
		catch(PackageManager.NameNotFoundException noName) {
			return result;
		}
		
		// Can't read the package, can't determine signature.
		JarFile packJar = null;
		try {
			// Verification is off. The certificate comes from parsing the CERT.RSA bytes directly,
			// not from jar verification.
			packJar = new JarFile(appInfo.sourceDir, false);
		}
		catch(IOException noRead) {
			return result;
		}
		
		// Only this exact entry name is read; signatures stored under another name yield null.
		JarEntry signature = packJar.getJarEntry("META-INF/CERT.RSA");
		// Missing entry: the jar closes, and the method falls through to return null.
		if(signature == null) {
			result = null;
			
			// Close the jar, and don't worry about errors
			try {
				packJar.close();
			}
			catch(IOException ignore) {}
		}
		else {
			// Open the certificate entry as an input stream.
			InputStream sigInput;
			try {
				sigInput = packJar.getInputStream(signature);
			}
			catch(IOException funnyStuff) {
				// The entry cannot be opened
				try {
					packJar.close();
				}
				catch(IOException ignore) {}
				
				// Once the stream fails to open, nothing else can be read, so the jar closes and
				// the method gives up.
				return null;
			}

			BufferedInputStream bs = new BufferedInputStream(sigInput);

			// We have the signature, return the first certificate
			try {
				CertificateFactory cFac = CertificateFactory.getInstance("X.509");
				Collection<? extends Certificate> coll = 
						cFac.generateCertificates(bs);
				Certificate firstCert = null;
				if(coll != null) {
					Iterator<? extends Certificate> itr = coll.iterator();
					if(itr.hasNext()) {
						firstCert = itr.next();
					}
				}
				
				// An empty or null collection leaves firstCert null, which is returned.
				result = firstCert;
			} catch(CertificateException e) {
				// Couldn't read the certificate so we bail.
				return null;
			}
			finally {
				// Close the stream, ignore any errors
				try {
					// Finally also runs on the CertificateException return, so stream and jar
					// close on every path once opened.
					bs.close();
				}
				catch(IOException e){}
				
				// Close the jar, ignore any errors
				try {
					packJar.close();
				}
				catch(IOException e){}
			}
		}
		return result;
	}
}
