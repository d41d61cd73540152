/*
 * Manages a document library on external storage under a RenroLin folder, where each category is a
 * subdirectory and each document is a file whose extension comes from a numeric type code. Public
 * calls take a category, base name and type and turn them into a path through buildFullPath before
 * reading, writing, copying, moving, renaming or deleting the file. Favorites are empty marker
 * files in _favorites whose names encode category, base name and extension, so moving, renaming
 * and deleting entries or categories also update their markers. Listing methods merge the reserved
 * folder names with directories found on disk and filter them per view. extractSkeleton seeds the
 * library from bundled assets whose names are indices into an index file, using the application
 * context held by the one shared instance from getInstance.
 */
package com.renrolin.android.storage;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import com.renrolin.android.util.AppConstants;
import com.renrolin.android.util.AppUtil;
import com.renrolin.android.error.AppException;
import com.renrolin.android.error.WrappedException;
import com.renrolin.common.RegexEngine;
import com.renrolin.common.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SkeletonStorage {

	private Context context = null;
	/**
	 * Lower-cased folder names the app owns; isReservedName lowercases its argument, so matching
	 * ignores case, and ensureBaseDirs creates each of these under the RenroLin root.
	 */
	private static Set reservedDirs = null;

	static {
		reservedDirs = new HashSet();
		reservedDirs.add("_calculations".toLowerCase());
		reservedDirs.add("_analyses".toLowerCase());
		reservedDirs.add("_predefined".toLowerCase());
		reservedDirs.add("_downloaded".toLowerCase());
		reservedDirs.add("_scanned".toLowerCase());
		reservedDirs.add("_favorites".toLowerCase());
		reservedDirs.add("_exported".toLowerCase());
	}

	/**
	 * Top-level asset folder holding the skeleton tree and its index file, read by extractSkeleton
	 * and extractAssetTree.
	 */
	private static final String SKELETON_ROOT = "skeleton-" + AppConstants.SKELETON_SUFFIX;

	private SkeletonStorage() {
	}

	private static SkeletonStorage instance = null;

	/**
	 * Lazily creates the single instance under the class lock; only the first caller's context is
	 * kept, as its application context so the instance does not hold a shorter-lived Activity, and
	 * later arguments are ignored.
	 */
	public synchronized static SkeletonStorage getInstance(Context c) {
		if (instance == null) {
			instance = new SkeletonStorage();
			instance.context = c.getApplicationContext();
		}

		return instance;
	}

	/**
	 * Reading is allowed on mounted or read-only media. When AppConstants.SDK_VERSION is below M
	 * the permission is not checked at run time. Failures carry code 0, with permission 0 for
	 * unavailable media or 1 for a missing grant.
	 */
	public StorageStatus getReadState() {
		String state = Environment.getExternalStorageState();
		boolean callState = Environment.MEDIA_MOUNTED.equals(state)
			|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);

		if (!callState) {
			return StorageStatus.failure(0, 0);
		} else {
			callState = AppConstants.SDK_VERSION < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(context,
				Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
			if (!callState) {
				return StorageStatus.failure(0, 1);
			} else {
				return StorageStatus.success(0);
			}
		}
	}

	/**
	 * Same as getReadState with code 1, but read-only media counts as a failure because writing
	 * needs MEDIA_MOUNTED.
	 */
	public StorageStatus getWriteState() {
		String state = Environment.getExternalStorageState();
		boolean callState = Environment.MEDIA_MOUNTED.equals(state);

		if (!callState) {
			return StorageStatus.failure(1, 0);
		} else {
			callState = AppConstants.SDK_VERSION < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(context,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
			if (!callState) {
				return StorageStatus.failure(1, 1);
			} else {
				return StorageStatus.success(1);
			}
		}
	}

	/**
	 * Maps the type code to its extension: 1 nkc, 2 nka, 4 nkf, 8 htm; any other code throws
	 * AppException. The separator is '.' for real files and '`' when the result is the base of a
	 * favorite marker name, e.g. ("work`loan", 2, '`') gives work`loan`nka.
	 */
	private String buildFileName(String baseName, int docType, char separator) {
		String extension = null;

		switch (docType) {
			case 1:
				extension = "nkc";
				break;

			case 2:
				extension = "nka";
				break;

			case 4:
				extension = "nkf";
				break;

			case 8:
				extension = "htm";
				break;

			default:
				throw new AppException();
		}

		return baseName + separator + extension;
	}

	private String withExtension(String baseName, int docType) {
		return buildFileName(baseName, docType, '.');
	}

	private String resolvePath(String parent, String child) {
		// An empty child returns parent unchanged, so resolveInRoot("") yields the RenroLin root
		// itself.
		return StringUtils.isEmpty(child) ? parent : AppUtil.joinPath(parent, child);
	}

	/**
	 * Joins the external storage root, RenroLin and dirName.
	 */
	private String resolveInRoot(String dirName) {
		return resolvePath(resolvePath(getStorageRoot(), "RenroLin"), dirName);
	}

	/**
	 * Example: dir "work", base "loan", docType 2 gives RenroLin/work/loan plus ".nka", all under
	 * the external storage root.
	 */
	private String buildFullPath(String dirName, String baseName, int docType) {
		String dirPath = resolveInRoot(dirName);
		String filePath = resolvePath(dirPath, baseName);
		return withExtension(filePath, docType);
	}

	private boolean isReservedName(String dirName) {
		return reservedDirs.contains(dirName.toLowerCase());
	}

	/**
	 * Returns only regular files directly inside the category, skipping subdirectories; a missing
	 * folder, for which listFiles gives null, yields an empty array.
	 */
	private File[] listFiles2(String dirName) {
		String dirPath = resolveInRoot(dirName);
		File dir = new File(dirPath);
		File[] dirFiles = dir.listFiles();
		List regularFiles = new ArrayList();

		if (dirFiles != null && dirFiles.length != 0) {
			for (int i = 0; i < dirFiles.length; i++) {
				if (dirFiles[i].isFile()) {
					regularFiles.add(dirFiles[i]);
				}
			}
		}

		File[] returnFiles = new File[regularFiles.size()];
		regularFiles.toArray(returnFiles);
		return returnFiles;
	}

	/**
	 * Builds the candidate set as all reserved names plus every subdirectory found in the root, so
	 * reserved folders appear even before they exist on disk. Duplicates collapse in the set, and
	 * the order follows the HashSet, which callers settle by sorting.
	 */
	private File[] listAllDirs() {
		Set allDirs = new HashSet();
		allDirs.addAll(reservedDirs);
		String rootPath = resolvePath(getStorageRoot(), "RenroLin");
		File root = new File(rootPath);
		File[] rootFiles = root.listFiles();

		if (rootFiles != null && rootFiles.length != 0) {
			for (int i = 0; i < rootFiles.length; i++) {
				if (rootFiles[i].isDirectory()) {
					allDirs.add(rootFiles[i].getName());
				}
			}
		}

		File[] returnDirs = new File[allDirs.size()];
		int index = 0;

		for (Iterator iter = allDirs.iterator(); iter.hasNext(); index++) {
			String dirName = (String) iter.next();
			String dirPath = resolvePath(rootPath, dirName);
			File dir = new File(dirPath);
			returnDirs[index] = dir;
		}

		return returnDirs;
	}

	private String getStorageRoot() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * A missing file surfaces as WrappedException rather than a checked exception.
	 */
	private StringBuffer readFile(String filePath) {
		FileInputStream fin;

		try {
			fin = new FileInputStream(filePath);
		} catch (FileNotFoundException e) {
			throw new WrappedException(e);
		}

		return readStream(fin);
	}

	/**
	 * Decodes the stream as UTF-8 in 128-char chunks until end of stream; an empty stream gives an
	 * empty buffer. The reader, and with it the stream, is closed on every path and close errors
	 * are dropped.
	 */
	private StringBuffer readStream(InputStream fin) {
		StringBuffer buf = new StringBuffer();

		InputStreamReader in;
		try {
			in = new InputStreamReader(fin, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new WrappedException(e);
		}

		char[] chars = new char[128];

		try {
			int len;
			while (true) {
				if ((len = in.read(chars)) == -1) {
					return buf;
				}

				buf.append(chars, 0, len);
			}
		} catch (IOException e) {
			throw new WrappedException(e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				;
			}
		}
	}

	/**
	 * True only when the path exists and is a regular file, so a directory with the same name does
	 * not count.
	 */
	public boolean entryExists(String category, String baseName, int docType) {
		String path = buildFullPath(category, baseName, docType);
		return isFile2(path);
	}

	public String readEntry(String category, String baseName, int docType) {
		String filePath = buildFullPath(category, baseName, docType);
		return readText(filePath);
	}

	/**
	 * Like readEntry, but CR and CRLF line endings come back as LF.
	 */
	public String readEntryText(String category, String baseName, int docType) {
		String filePath = buildFullPath(category, baseName, docType);
		return readNormalizedText(filePath);
	}

	/**
	 * Creates the root and category folders first, since writeText does not create parents; an
	 * existing file is overwritten.
	 */
	public void writeEntry(String category, String baseName, int docType, String content) {
		ensureCategoryDirs(category);
		String fullPath = buildFullPath(category, baseName, docType);
		writeText(fullPath, content);
	}

	/**
	 * Source and destination must differ, otherwise AppException. Favorite status is not carried
	 * over to the copy.
	 */
	public void copyEntry(String srcCategory, String destCategory, String baseName, int docType) {
		if (srcCategory.equals(destCategory)) {
			throw new AppException();
		} else {
			String content = readEntry(srcCategory, baseName, docType);
			writeEntry(destCategory, baseName, docType, content);
		}
	}

	public void moveEntry(String srcCategory, String destCategory, String baseName, int docType) {
		if (srcCategory.equals(destCategory)) {
			throw new AppException();
		} else {
			// The copy is written before the source is deleted, so a failed write leaves the
			// source in place. The destination is marked as a favorite when the source was one.
			String content = readEntry(srcCategory, baseName, docType);
			// Read before the source marker is removed below, since afterwards isFavorite would
			// report false.
			boolean favorite = isFavorite(srcCategory, baseName, docType);
			writeEntry(destCategory, baseName, docType, content);
			deleteEntry(srcCategory, baseName, docType);
			deleteFavorite(srcCategory, baseName, docType);
			if (favorite) {
				createFavorite(destCategory, baseName, docType);
			}
		}
	}

	/**
	 * A missing file is not an error. Marker removal is skipped for type 4, the marker type
	 * itself; deleteFavorite calls back here with type 4, so this check also ends that recursion.
	 */
	public void deleteEntry(String category, String baseName, int docType) {
		String fullPath = buildFullPath(category, baseName, docType);
		File entryFile = new File(fullPath);
		if (entryFile.exists() && entryFile.isFile()) {
			if (!entryFile.delete()) {
				throw new WrappedException();
			}
		}

		if (docType != 4) {
			deleteFavorite(category, baseName, docType);
		}
	}

	/**
	 * If the entry is missing, only its favorite marker is renamed. File.renameTo reports failure
	 * by returning false, which is turned into WrappedException.
	 */
	public void renameEntry(String category, String baseName, int docType, String newBaseName) {
		String oldPath = buildFullPath(category, baseName, docType);
		if (entryExists(category, baseName, docType)) {
			File oldFile = new File(oldPath);
			String newPath = buildFullPath(category, newBaseName, docType);
			File newFile = new File(newPath);
			if (!oldFile.renameTo(newFile)) {
				throw new WrappedException();
			}
		}

		// Marker names embed the base name, e.g. work`loan`nka.nkf, so the marker is renamed too
		// or it would point at a name that no longer exists.
		String favoritePath = buildFullPath("_favorites", buildFileName(
			category + '`' + baseName, docType, '`'), 4);
		File favoriteFile = new File(favoritePath);
		if (favoriteFile.exists() && favoriteFile.isFile()) {
			String newFavoritePath = buildFullPath("_favorites", buildFileName(
				category + '`' + newBaseName, docType, '`'), 4);
			File newFavoriteFile = new File(newFavoritePath);
			if (!favoriteFile.renameTo(newFavoriteFile)) {
				throw new WrappedException();
			}
		}
	}

	/**
	 * Shows user folders plus the reserved _calculations, _downloaded and _scanned folders, hiding
	 * the other reserved ones; the result follows LibraryFolder's own ordering.
	 */
	public LibraryFolder[] listCalculations() {
		File[] calcDirs = listAllDirs();
		List validCalcDirs = new ArrayList();

		for (int i = 0; i < calcDirs.length; i++) {
			File calcDir = calcDirs[i];
			String dirName = calcDir.getName();
			boolean valid = true;
			if (isReservedName(dirName)) {
				if (!"_calculations".equalsIgnoreCase(dirName) && !"_downloaded"
					.equalsIgnoreCase(dirName) && !"_scanned".equalsIgnoreCase(dirName)) {
					valid = false;
				} else {
					valid = true;
				}
			} else {
				valid = true;
			}

			if (valid) {
				validCalcDirs.add(new LibraryFolder(calcDir));
			}
		}

		LibraryFolder[] returnDirs = new LibraryFolder[validCalcDirs.size()];
		validCalcDirs.toArray(returnDirs);
		Arrays.sort(returnDirs);
		return returnDirs;
	}

	/**
	 * Same filtering as listCalculations, with _analyses in place of _calculations.
	 */
	public LibraryFolder[] listAnalyses() {
		File[] dirs = listAllDirs();
		List folders = new ArrayList();

		for (int i = 0; i < dirs.length; i++) {
			File dir = dirs[i];
			String dirName = dir.getName();
			boolean valid = true;
			if (isReservedName(dirName)) {
				if (!"_analyses".equalsIgnoreCase(dirName) && !"_downloaded"
					.equalsIgnoreCase(dirName) && !"_scanned".equalsIgnoreCase(dirName)) {
					valid = false;
				} else {
					valid = true;
				}
			} else {
				valid = true;
			}

			if (valid) {
				folders.add(new LibraryFolder(dir));
			}
		}

		LibraryFolder[] returnDirs = new LibraryFolder[folders.size()];
		folders.toArray(returnDirs);
		Arrays.sort(returnDirs);
		return returnDirs;
	}

	/**
	 * Of the reserved folders only _exported is kept; all user folders are included.
	 */
	public LibraryFolder[] listExported() {
		File[] dirs = listAllDirs();
		List folders = new ArrayList();

		for (int i = 0; i < dirs.length; i++) {
			File dir = dirs[i];
			String dirName = dir.getName();
			boolean valid = true;
			if (isReservedName(dirName)) {
				if ("_exported".equalsIgnoreCase(dirName)) {
					valid = true;
				} else {
					valid = false;
				}
			} else {
				valid = true;
			}

			if (valid) {
				folders.add(new LibraryFolder(dir));
			}
		}

		LibraryFolder[] returnDirs = new LibraryFolder[folders.size()];
		folders.toArray(returnDirs);
		Arrays.sort(returnDirs);
		return returnDirs;
	}

	public LibraryFolder[] listValidEntries() {
		File[] dirs = listAllDirs();
		List folders = new ArrayList();

		for (int i = 0; i < dirs.length; i++) {
			File dir = dirs[i];
			String dirName = dir.getName();
			boolean validDir = true;
			if (isReservedName(dirName)) {
				// LibraryFolder.isKnownFolder decides which reserved directories appear.
				if (LibraryFolder.isKnownFolder(dirName)) {
					validDir = true;
				} else {
					validDir = false;
				}
			} else {
				validDir = true;
			}

			if (validDir) {
				folders.add(new LibraryFolder(dir));
			}
		}

		LibraryFolder[] returnDirs = new LibraryFolder[folders.size()];
		folders.toArray(returnDirs);
		Arrays.sort(returnDirs);
		return returnDirs;
	}

	public void ensureCategoryExists(String category) {
		ensureCategoryDirs(category);
	}

	/**
	 * Creates RenroLin, then the category below it; existing directories are kept, and a plain
	 * file in the way throws.
	 */
	private void ensureCategoryDirs(String category) {
		String rootPath = resolvePath(getStorageRoot(), "RenroLin");
		ensureDirectory(rootPath);
		String catPath = resolvePath(rootPath, category);
		ensureDirectory(catPath);
	}

	/**
	 * Markers are empty files; an existing marker is left as is, so a second call changes nothing.
	 */
	public void createFavorite(String category, String baseName, int docType) {
		ensureCategoryExists("_favorites");
		String fileName = buildFileName(category + '`' + baseName, docType, '`');
		String filePath = buildFullPath("_favorites", fileName, 4);
		File file = new File(filePath);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				throw new WrappedException(e);
			}
		}
	}

	/**
	 * Builds the same marker name as createFavorite and deletes it through deleteEntry with type
	 * 4; a missing marker is ignored.
	 */
	public void deleteFavorite(String category, String baseName, int docType) {
		String fileName = buildFileName(category + '`' + baseName, docType, '`');
		deleteEntry("_favorites", fileName, 4);
	}

	/**
	 * Deletes markers whose target entry no longer exists. Names that do not parse into non-empty
	 * category, base and extension are left untouched.
	 */
	private void cleanOrphanFavorites() {
		File[] favorites = listFiles2("_favorites");

		for (int i = 0; i < favorites.length; i++) {
			File favorite = favorites[i];
			// Favorite markers are named category`baseName`extension.nkf
			String name = favorite.getName();
			int pos = name.lastIndexOf('.');
			if (pos != -1 && pos != 0) {
				String extension = name.substring(pos + 1);
				if ("nkf".equalsIgnoreCase(extension)) {
					// For work`loan`nka.nkf, pos is the dot, pos2 the backquote before nka and
					// pos3 the one before loan; the checks reject empty parts, giving category
					// work, base loan and target RenroLin/work/loan.nka.
					int pos2 = name.lastIndexOf('`', pos - 1);
					if (pos2 != -1 && pos2 != 0 && pos2 < pos - 1) {
						String docType = name.substring(pos2 + 1, pos);
						int pos3 = name.lastIndexOf('`', pos2 - 1);
						if (pos3 != -1 && pos3 != 0 && pos3 < pos2 - 1) {
							String category = name.substring(0, pos3);
							String baseName = name.substring(pos3 + 1, pos2);
							String fileName = baseName + '.' + docType;
							String path = resolvePath(resolveInRoot(category), fileName);
							File targetFile = new File(path);
							if (!targetFile.exists() || !targetFile.isFile()) {
								if (!favorite.delete()) {
									throw new WrappedException();
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Parses markers the same way as cleanOrphanFavorites but keeps only those whose target
	 * exists, pairing each marker with its document; orphans are skipped here, not deleted.
	 */
	public FavoriteFile[] listFavorites() {
		File[] favorites = listFiles2("_favorites");
		List validFavorites = new ArrayList();

		for (int i = 0; i < favorites.length; i++) {
			File favorite = favorites[i];
			String name = favorite.getName();
			int pos = name.lastIndexOf('.');
			if (pos != -1 && pos != 0) {
				String extension = name.substring(pos + 1);
				if ("nkf".equalsIgnoreCase(extension)) {
					int pos2 = name.lastIndexOf('`', pos - 1);
					if (pos2 != -1 && pos2 != 0 && pos2 < pos - 1) {
						String docType = name.substring(pos2 + 1, pos);
						int pos3 = name.lastIndexOf('`', pos2 - 1);
						if (pos3 != -1 && pos3 != 0 && pos3 < pos2 - 1) {
							String category = name.substring(0, pos3);
							String baseName = name.substring(pos3 + 1, pos2);
							String fileName = baseName + '.' + docType;
							String path = resolvePath(resolveInRoot(category), fileName);
							File targetFile = new File(path);
							if (targetFile.exists() && targetFile.isFile()) {
								validFavorites.add(new FavoriteFile(favorite, new DocumentFile(targetFile)));
							}
						}
					}
				}
			}
		}

		FavoriteFile[] returnFavorites = new FavoriteFile[validFavorites.size()];
		validFavorites.toArray(returnFavorites);
		Arrays.sort(returnFavorites);
		return returnFavorites;
	}

	/**
	 * Reports whether the marker file exists; the entry itself is not checked.
	 */
	public boolean isFavorite(String category, String baseName, int docType) {
		String fileName = buildFileName(category + '`' + baseName, docType, '`');
		String fullPath = buildFullPath("_favorites", fileName, 4);
		return isFile2(fullPath);
	}

	/**
	 * docFilter is a bit mask over the same values as the type codes, e.g. 3 accepts .nkc and
	 * .nka; extensions match ignoring case, and names with no dot or a leading dot are skipped.
	 */
	public DocumentFile[] listEntries(String docDirName, int docFilter) {
		File[] allFiles = listFiles2(docDirName);
		List validFiles = new ArrayList();

		for (int i = 0; i < allFiles.length; i++) {
			File docFile = allFiles[i];
			String docName = docFile.getName();
			int pos = docName.lastIndexOf('.');
			boolean isValidDoc;
			if (pos != -1 && pos != 0) {
				String extension = docName.substring(pos + 1);
				isValidDoc = (docFilter & 1) != 0 && "nkc"
					.equalsIgnoreCase(extension);
				if ((docFilter & 2) != 0 && "nka"
					.equalsIgnoreCase(extension)) {
					isValidDoc = true;
				}

				if ((docFilter & 4) != 0 && "nkf"
					.equalsIgnoreCase(extension)) {
					isValidDoc = true;
				}

				if ((docFilter & 8) != 0 && "htm"
					.equalsIgnoreCase(extension)) {
					isValidDoc = true;
				}
			} else {
				isValidDoc = false;
			}

			if (isValidDoc) {
				validFiles.add(new DocumentFile(docFile));
			}
		}

		DocumentFile[] returnFiles = new DocumentFile[validFiles.size()];
		validFiles.toArray(returnFiles);
		Arrays.sort(returnFiles);
		return returnFiles;
	}

	/**
	 * Removes the folder tree, then each marker whose name before the first backquote equals the
	 * category ignoring case. For _favorites itself the marker sweep is skipped, as that folder is
	 * already gone.
	 */
	public void deleteCategory(String category) {
		String path = resolveInRoot(category);
		File file = new File(path);
		if (file.exists() && file.isDirectory()) {
			deleteRecursive(file);
		}

		if (!"_favorites".equalsIgnoreCase(category)) {
			String favoritesPath = resolveInRoot("_favorites");
			File favoritesDir = new File(favoritesPath);
			if (favoritesDir.exists() && favoritesDir.isDirectory()) {
				File[] favoriteFiles = favoritesDir.listFiles();
				if (favoriteFiles != null) {
					for (int i = 0; i < favoriteFiles.length; i++) {
						File favoriteFile = favoriteFiles[i];
						if (favoriteFile.isFile()) {
							String favName = favoriteFile.getName();
							if (favName.endsWith(".nkf")) {
								int pos = favName.indexOf('`');
								if (pos != -1 && pos != 0 && favName.substring(0, pos).equalsIgnoreCase(category) &&
									!favoriteFile.delete()) {
									throw new WrappedException();
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Depth first: children go before their directory, because File.delete does not remove a
	 * non-empty directory. The first failure throws and leaves the rest in place; a path that is
	 * neither file nor directory is ignored.
	 */
	private void deleteRecursive(File fileOrDir) {
		if (fileOrDir.isFile()) {
			boolean success = fileOrDir.delete();
			if (!success) {
				throw new WrappedException();
			}
		} else if (fileOrDir.isDirectory()) {
			File[] children = fileOrDir.listFiles();
			if (children != null) {
				for (int i = 0; i < children.length; i++) {
					deleteRecursive(children[i]);
				}
			}

			boolean success = fileOrDir.delete();
			if (!success) {
				throw new WrappedException();
			}
		}
	}

	/**
	 * Favorites are collected before the folder is renamed, because listFavorites only returns
	 * markers whose target exists and the targets would no longer be found under the old name.
	 */
	public void renameCategory(String category, String newCategoryName) {
		FavoriteFile[] favorites = listFavorites();
		String dirPath = resolveInRoot(category);
		if (isDirectory2(dirPath)) {
			File dirFile = new File(dirPath);
			String newDirPath = resolveInRoot(newCategoryName);
			File newDirFile = new File(newDirPath);
			if (!dirFile.renameTo(newDirFile)) {
				throw new WrappedException();
			}
		}

		for (int i = 0; i < favorites.length; i++) {
			FavoriteFile favoriteFile = favorites[i];
			if (favoriteFile.getTitle().equalsIgnoreCase(category)) {
				File oldFavoriteFile = favoriteFile.getFile();
				String favoriteName = oldFavoriteFile.getName();
				int pos = favoriteName.indexOf('`');
				// Keeps everything from the first backquote on, e.g. work`loan`nka.nkf renamed to
				// home becomes home`loan`nka.nkf.
				String newFavoriteBaseName = newCategoryName + favoriteName.substring(pos);
				String newFavoritePath = resolvePath(resolveInRoot("_favorites"),
					newFavoriteBaseName);
				File newFavoriteFile = new File(newFavoritePath);
				if (!oldFavoriteFile.renameTo(newFavoriteFile)) {
					throw new WrappedException();
				}
			}
		}
	}

	/**
	 * Returns null when no license file exists.
	 */
	public String readLicense() {
		String path = resolvePath(resolvePath(getStorageRoot(), "RenroLin"),
			".license");
		return !isFile2(path) ? null : readFile(path).toString();
	}

	public void writeLicense(String license) {
		String rootPath = resolvePath(getStorageRoot(), "RenroLin");
		ensureDirectory(rootPath);
		String filePath = resolvePath(rootPath, ".license");
		writeText(filePath, license);
	}

	public File getUpgradeFile() {
		String rootPath = resolvePath(getStorageRoot(), "RenroLin");
		// Only the RenroLin root is created. The returned file may not exist.
		ensureDirectory(rootPath);
		String filePath = resolvePath(rootPath, "upgrade.apk");
		return new File(filePath);
	}

	/**
	 * Same path as getUpgradeFile; a missing file is not an error.
	 */
	public void deleteUpgradeFile() {
		String filePath = resolveInRoot("upgrade.apk");
		File file = new File(filePath);
		if (file.exists() && file.isFile() && !file.delete()) {
			throw new WrappedException();
		}
	}

	/**
	 * Order matters: base folders must exist before extraction, predefined .nka files are removed
	 * so extraction rewrites them, and orphan markers are swept last once the tree is in place.
	 * Blank index lines are skipped, so asset indices count only non-empty lines.
	 */
	public void extractSkeleton() {
		ensureBaseDirs();
		clearPredefined();
		AssetManager assetManager = context.getResources().getAssets();
		List indexPaths = new ArrayList();

		BufferedReader br;
		try {
			br = new BufferedReader(new InputStreamReader(assetManager.open(SKELETON_ROOT + '/' +
				"index"), "UTF-8"));
		} catch (IOException e) {
			throw new WrappedException(e);
		}

		try {
			String line;
			while ((line = br.readLine()) != null) {
				if (StringUtils.isNotEmpty(line)) {
					indexPaths.add(line);
				}
			}
		} catch (IOException e) {
			throw new WrappedException(e);
		} finally {
			try {
				br.close();
			} catch (IOException e) {
				;
			}
		}

		String[] skeletonDirs;
		try {
			skeletonDirs = assetManager.list(SKELETON_ROOT);
		} catch (IOException e) {
			throw new WrappedException();
		}

		if (skeletonDirs != null) {
			for (int i = 0; i < skeletonDirs.length; i++) {
				String indexDir = skeletonDirs[i];
				// The index file sits beside the asset tree and is not itself extracted.
				if (!"index".equals(indexDir)) {
					extractAssetTree(assetManager, indexDir, indexPaths);
				}
			}
		}

		cleanOrphanFavorites();
	}

	private void ensureBaseDirs() {
		String rootPath = resolvePath(getStorageRoot(), "RenroLin");
		ensureDirectory(rootPath);
		Iterator iter = reservedDirs.iterator();

		while (iter.hasNext()) {
			String dirName = (String) iter.next();
			String dirPath = resolvePath(rootPath, dirName);
			ensureDirectory(dirPath);
		}
	}

	/**
	 * Only .nka files are deleted, because extractAssetTree never overwrites an existing file;
	 * other files in _predefined stay as they are.
	 */
	private void clearPredefined() {
		File[] files = listFiles2("_predefined");

		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			String name = file.getName();
			int pos = name.lastIndexOf('.');
			if (pos != -1 && pos != 0) {
				String extension = name.substring(pos + 1);
				if ("nka".equalsIgnoreCase(extension) && !file.delete()) {
					throw new WrappedException();
				}
			}
		}
	}

	// Asset entries are named 'd' (directory) or 'f' (file) followed by an index into the skeleton index file,
	// which holds the real names on disk.
	private void extractAssetTree(AssetManager assetManager, String assetPath,
	                              List indexPaths) {
		// Strips a trailing slash so the last path segment is the asset name.
		if (assetPath.charAt(assetPath.length() - 1) == '/') {
			assetPath = assetPath.substring(0, assetPath.length() - 1);
		}

		String assetHierarchyPath = SKELETON_ROOT + '/' + assetPath;
		int slashPos = assetPath.lastIndexOf('/');
		String assetName;
		if (slashPos == -1) {
			assetName = assetPath;
		} else {
			assetName = assetPath.substring(slashPos + 1);
		}

		char assetType = assetName.charAt(0);
		// Names starting with another letter, or whose rest is not a number, are ignored; an index
		// past the end of the list throws.
		if (assetType == 'd' || assetType == 'f') {
			int indexPos;
			try {
				indexPos = Integer.parseInt(assetName.substring(1));
			} catch (Exception e) {
				return;
			}

			String diskName = (String) indexPaths.get(indexPos);
			String diskPath = resolvePath(getStorageRoot(), "RenroLin");
			String diskParentPath = slashPos == -1 ? null : assetPath.substring(0, slashPos);
			if (StringUtils.isNotEmpty(diskParentPath)) {
				StringBuffer diskParentSb = new StringBuffer();
				String[] parentSplit = RegexEngine.getInstance().split(diskParentPath, AppConstants.PATH_SEPARATOR);

				for (int i = 0; i < parentSplit.length; i++) {
					diskParentSb.append('/');

					String pathStrip = parentSplit[i];
					// Unlike the asset name itself, a parent segment whose rest is not numeric
					// throws NumberFormatException.
					int index = Integer.parseInt(pathStrip.substring(1));
					String pathPart = (String) indexPaths.get(index);
					diskParentSb.append(pathPart);
				}

				diskPath = resolvePath(diskPath, diskParentSb.toString());
			}

			diskPath = resolvePath(diskPath, diskName);
			// An existing path is kept as is; new directories are created with their parents
			// before the children are extracted recursively.
			if (assetType == 'd') {
				if (!fileExists(diskPath) && !new File(diskPath).mkdirs()) {
					throw new WrappedException();
				}

				String[] assetChildren;
				try {
					assetChildren = assetManager.list(assetHierarchyPath);
				} catch (IOException e) {
					throw new WrappedException();
				}

				if (assetChildren != null) {
					for (int i = 0; i < assetChildren.length; i++) {
						extractAssetTree(assetManager, assetPath + '/' + assetChildren[i], indexPaths);
					}
				}
			} else if (assetType == 'f' && !fileExists(diskPath)) {
				// Reached only for files not yet on disk, so existing content is kept.
				InputStream contentIn;
				try {
					contentIn = assetManager.open(assetHierarchyPath);
				} catch (IOException e) {
					throw new WrappedException(e);
				}

				StringBuffer content = readStream(contentIn);
				writeText(diskPath, content.toString());
			}
		}
	}

	/**
	 * Truncates and rewrites the file as UTF-8; a missing parent folder gives a wrapped
	 * FileNotFoundException. The writer is closed even when writing fails.
	 */
	public void writeText(String filePath, String content) {
		OutputStreamWriter out;
		try {
			out = new OutputStreamWriter(new FileOutputStream(filePath), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new WrappedException(e);
		} catch (FileNotFoundException e) {
			throw new WrappedException(e);
		}

		try {
			out.write(content);
		} catch (IOException e) {
			throw new WrappedException(e);
		} finally {
			try {
				out.close();
			} catch (IOException e) {
				;
			}
		}

	}

	public String readText(String filePath) {
		return readFile(filePath).toString();
	}

	/**
	 * Turns CRLF and lone CR into LF in place; after a replace the buffer is one shorter and the
	 * loop moves past the new LF, e.g. a\r\nb\rc becomes a\nb\nc.
	 */
	public String readNormalizedText(String filePath) {
		StringBuffer text = readFile(filePath);

		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (ch == '\r') {
				if (i == text.length() - 1) {
					text.setCharAt(i, '\n');
				} else if (text.charAt(i + 1) == '\n') {
					text.replace(i, i + 2, "\n");
				} else {
					text.setCharAt(i, '\n');
				}
			}
		}

		return text.toString();
	}

	public boolean fileExists(String path) {
		File file = new File(path);
		return file.exists();
	}

	public boolean isFile2(String path) {
		File file = new File(path);
		return file.exists() && file.isFile();
	}

	public boolean isDirectory2(String path) {
		File file = new File(path);
		return file.exists() && file.isDirectory();
	}

	public boolean isCategoryDir(String category) {
		return isDirectory2(resolveInRoot(category));
	}

	/**
	 * True only for an existing path exactly two levels below the RenroLin root, whose parent is not
	 * _favorites. Paths are compared ignoring case.
	 */
	public boolean isInRootDir(String dirPath) {
		File dir = new File(dirPath);
		if (dir.exists()) {
			File parent = dir.getParentFile();
			if (parent != null && !parent.getName().equalsIgnoreCase("_favorites")) {
				File grandParent = parent.getParentFile();
				if (grandParent != null) {
					String rootDirPath = resolvePath(getStorageRoot(), "RenroLin");
					File rootDir = new File(rootDirPath);
					return rootDir.getAbsolutePath().equalsIgnoreCase(grandParent.getAbsolutePath());
				}
			}
		}

		return false;
	}

	/**
	 * Creates missing directories with their parents and throws when mkdirs fails or the path is
	 * an existing file.
	 */
	private void ensureDirectory(String path) {
		File file = new File(path);
		if (!file.exists()) {
			if (!file.mkdirs()) {
				throw new WrappedException();
			}
		} else if (!file.isDirectory()) {
			throw new WrappedException();
		}

	}
}
