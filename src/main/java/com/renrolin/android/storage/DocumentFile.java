/*
 * Wraps a library document File. It derives a type code from the extension and a base name from
 * the part before the last dot, working out each on first request and caching it. At construction
 * each instance takes a timestamp from a counter that all DocumentFile objects share; this is
 * separate from the file's modification time. Ordering follows the File path, and a name with no
 * usable extension raises AppException.
 */
package com.renrolin.android.storage;

import com.renrolin.android.error.AppException;
import com.renrolin.android.util.AppUtil;
import com.renrolin.common.RangeCounter;

import java.io.File;

public class DocumentFile implements Comparable {
    private static final RangeCounter rangeSource = new RangeCounter(0L, Integer.MAX_VALUE);
    private long timestamp = 0L;
    private File file = null;

    /**
     * -1 means not yet worked out; getType replaces it with 1, 2, 4 or 8.
     */
    private int type = -1;

    private String baseName = null;

    public DocumentFile(final File file) {

        timestamp = rangeSource.next();

        this.file = file;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public File getFile() {
        return file;
    }

    public int getType() {
        if (type == -1) {
            final String name = file.getName();
            final int dotIdx = name.lastIndexOf('.');
            // A name with no dot, or with only a leading dot such as ".nkc", has no extension and
            // is rejected.
            if (dotIdx == -1 || dotIdx == 0) {
                throw new AppException();
            }
            // Taken after the last dot, so "a.b.NKA" gives "NKA", which is matched
            // case-insensitively to type 2.
            final String extension = name.substring(dotIdx + 1);
            // one bit per known extension
            if ("nkc".equalsIgnoreCase(extension)) {
                type = 1;
            } else if ("nka".equalsIgnoreCase(extension)) {
                type = 2;
            } else if ("nkf".equalsIgnoreCase(extension)) {
                type = 4;
            } else if ("htm".equalsIgnoreCase(extension)) {
                type = 8;
            } else {
                // Any other extension is rejected, including the empty one left by a trailing dot,
                // as in "report.".
                throw new AppException();
            }
        }
        return type;
    }

    @Override
    public int compareTo(final Object another) {
        if (!(another instanceof DocumentFile)) {
            throw new AppException();
        }
        final DocumentFile compDocFile = (DocumentFile) another;
        // Compares File pathnames, so the order is by path and not by timestamp or type.
        return file.compareTo(compDocFile.file);
    }

    public String getAbsolutePath() {
        return file.getAbsolutePath();
    }

    /**
     * Uses the same dot rule as getType but accepts any extension: "a.b.txt" gives "a.b", while an
     * undotted name throws.
     */
    public String getBaseName() {
        if (baseName == null) {
            final String name = file.getName();
            final int dotIdx = name.lastIndexOf('.');
            if (dotIdx == -1 || dotIdx == 0) {
                throw new AppException();
            }
            baseName = name.substring(0, dotIdx);
        }
        return baseName;
    }

    public Object getDisplayName() {
        return getBaseName();
    }

    public String getPath() {
        return file.getAbsolutePath();
    }

    public long getSize() {
        return file.length();
    }

    public String getFormattedDate() {
        return AppUtil.formatMillis(file.lastModified());
    }

}
