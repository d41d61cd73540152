/*
 * Serves read-only file descriptors to other apps through content URIs, from the app's bundled
 * assets under /asset/ or from files on external storage under /file/. Both open methods first
 * require the requested mode to equal a value decrypted at runtime by AppUtil.decryptRsa.
 * openAssetFile handles both prefixes and hands /file/ URIs to openFile, so that check runs twice
 * for them. The other data operations all throw UnsupportedOperationException.
 */
package com.renrolin.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import com.renrolin.android.util.AppUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class HtmProvider extends ContentProvider {

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getType(Uri uri) {
		// The MIME type is carried in the URI's query, so ".../asset/a.htm?text/html" reports
		// "text/html"; a URI without a query yields an empty string rather than null.
		String q = (uri.getQuery());
		return (q == null ? "" : q);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
		// Any mode other than the decrypted value is refused before the path is looked at.
		if (!AppUtil.decryptRsa(getContext(), "R/geRGiuM6p3wV+BHlw2T9h9pZvL6jG+un0UfE8ezRp95Ema0isK1AisD162cHNRWJk2QTS5/oX35ykZ1aMb7eWdR2nXLeK+roQ0ydqKdbVR5Lo0BRIn5Cz0/lGi5gIOILdgY0aq3Kru0icdjRVM6a84Gu7YfCUDSXdP4K6WwN5cYBLCrWkWH7yLDFPI2avy20pbw8Zk8pER3Zqc/Zw+u4fW3reri/P6eLIGkEtaKIenCQHRbco/RQJAvTqTMsb2bPmKr2mH6gXQJ6JaB/CohnGH1nM9XAlbTLOspAvAYowziiXtE5ZLJ5TJJnHlb3UmN4jvJzOcuKZsnBPbKeWlgg==").equals(mode)) throw new FileNotFoundException("Unsupported mode: " + mode);
		
		String p = uri.getPath();
		if (p == null) throw new FileNotFoundException("Bad uri: " + uri);
		
		final String BASE_ASSET = "/asset/";
		
		if (p.startsWith(BASE_ASSET)) {
			// The rest of the path is taken as a name relative to the assets root, so
			// "/asset/docs/a.htm" opens "docs/a.htm".
			String assetName = p.substring(BASE_ASSET.length());
			AssetManager manager = getContext().getAssets();
			AssetFileDescriptor result;
			try {
				result = manager.openFd(assetName);
			} catch (IOException e) {
				// The IOException is rethrown as FileNotFoundException because that is the only
				// checked exception this override may throw.
				throw new FileNotFoundException("Asset file: " + assetName);
			}
			return result;
		}
		
		final String BASE_FILE = "/file/";
		if (p.startsWith(BASE_FILE)) {
			ParcelFileDescriptor pfd = openFile(uri, mode);
			
			// A length of -1 marks the length as unknown, so the descriptor covers the whole file
			// from offset 0.
			return (pfd == null ? null : new AssetFileDescriptor(pfd, 0, -1));
		}
		
		throw new FileNotFoundException("Unsupported path: " + p);
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		if (!AppUtil.decryptRsa(getContext(), "R/geRGiuM6p3wV+BHlw2T9h9pZvL6jG+un0UfE8ezRp95Ema0isK1AisD162cHNRWJk2QTS5/oX35ykZ1aMb7eWdR2nXLeK+roQ0ydqKdbVR5Lo0BRIn5Cz0/lGi5gIOILdgY0aq3Kru0icdjRVM6a84Gu7YfCUDSXdP4K6WwN5cYBLCrWkWH7yLDFPI2avy20pbw8Zk8pER3Zqc/Zw+u4fW3reri/P6eLIGkEtaKIenCQHRbco/RQJAvTqTMsb2bPmKr2mH6gXQJ6JaB/CohnGH1nM9XAlbTLOspAvAYowziiXtE5ZLJ5TJJnHlb3UmN4jvJzOcuKZsnBPbKeWlgg==").equals(mode)) throw new FileNotFoundException("Unsupported mode: " + mode);
		
		String p = uri.getPath();
		if (p == null) throw new FileNotFoundException("Bad uri: " + uri);
		
		final String BASE_FILE = "/file/";
		if (p.startsWith(BASE_FILE)) {
			// keeps the leading slash, so the rest is an absolute path; only a file inside the
			// external storage, where the documents are kept, is opened
			String filePath = p.substring(BASE_FILE.length() - 1);
			File file;
			String storageRoot;
			try {
				// Canonicalising resolves ".." segments and symbolic links, so the prefix check
				// below applies to the real location.
				file = new File(filePath).getCanonicalFile();
				// The trailing separator keeps a sibling such as "/a/bc" from passing when the
				// root is "/a/b".
				storageRoot = Environment.getExternalStorageDirectory().getCanonicalPath() + File.separator;
			} catch (IOException e) {
				throw new FileNotFoundException("Bad path: " + p);
			}
			if (!file.getPath().startsWith(storageRoot)) throw new FileNotFoundException("Unsupported path: " + p);
			// Whatever mode was requested, the file is only ever opened read-only.
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
		}
		throw new FileNotFoundException("Unsupported path: " + p);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

}
