/*
 * Wraps a favorite file on disk together with the DocumentFile it came from, and gives each
 * instance the next creation id from one counter shared by all instances. The title, the stem and
 * the modified-time text are all derived from the file's name and timestamp. Ordering follows the
 * File paths alone.
 */
package com.renrolin.android.storage;

import com.renrolin.android.error.AppException;
import com.renrolin.android.util.AppUtil;
import com.renrolin.common.RangeCounter;

import java.io.File;

public class FavoriteFile implements Comparable {

	/**
	 * Every constructor call takes its id from this counter, which is bounded by 0 and
	 * Integer.MAX_VALUE.
	 */
	private static final RangeCounter range = new RangeCounter(0L,
		Integer.MAX_VALUE);

	private long creationId = 0;
	private File file = null;
	private DocumentFile source = null;
	private String title = null;

	public FavoriteFile(File file, DocumentFile source) {

		super();
		this.creationId = range.next();
		this.file = file;
		this.source = source;
	}

	public long getCreationId() {

		return creationId;
	}

	public File getFile() {

		return file;
	}

	public DocumentFile getSource() {

		return source;
	}

	@Override
	public int compareTo(Object obj) {

		if (!(obj instanceof FavoriteFile)) {
			throw new AppException();
		}
		FavoriteFile other = (FavoriteFile)obj;
		// Comparison uses only the File path, so two wrappers of the same file compare equal
		// whatever their source or creation id; a non-FavoriteFile argument raises AppException.
		return file.compareTo(other.file);
	}

	public String getCollectionTag() {

		return "_favorites";
	}

	public String getNameWithoutExtension() {

		String name = file.getName();
		// Keeps everything before the last dot, so "a.b.txt" gives "a.b"; a name with no dot makes
		// substring(0, -1) throw.
		return name.substring(0, name.lastIndexOf('.'));
	}

	public int getType() {

		return 4;
	}

	public String getTitle() {

		if (title == null) {
			// the title is the part of the file name before the backquote
			String name = file.getName();
			// The title is computed once and then cached. A name without a backquote makes indexOf
			// return -1, and the substring call throws.
			title = name.substring(0, name.indexOf('`'));
		}
		return title;
	}

	public Object toShortcut() {

		return LibraryFolder.resolveValue(getTitle());
	}

	public String getModifiedText() {

		return AppUtil.formatMillis(file.lastModified());
	}
}
