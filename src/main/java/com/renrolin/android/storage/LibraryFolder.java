/*
 * Represents a library folder and tells the six built-in folders apart from user folders by name,
 * matched case-insensitively. A static block builds three tables keyed by lower-cased built-in
 * name: a sort index, a label string resource and an icon drawable. resolveValue and getIconRes
 * give built-in folders their resources and give user folders their plain name or a blank icon.
 * compareTo puts built-in folders first, in folderKeys order, then user folders by path, and each
 * instance takes a timestamp from this class's own counter.
 */
package com.renrolin.android.storage;

import com.renrolin.android.R;
import com.renrolin.android.error.AppException;
import com.renrolin.common.RangeCounter;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class LibraryFolder implements Comparable {
    private static final RangeCounter rangeSource = new RangeCounter(0L, Integer.MAX_VALUE);
    private static final String FOLDER__PREDEFINED = "_predefined";
    private static final String FOLDER__CALCULATIONS = "_calculations";
    private static final String FOLDER__ANALYSES = "_analyses";
    private static final String FOLDER__DOWNLOADED = "_downloaded";
    private static final String FOLDER__SCANNED = "_scanned";
    private static final String FOLDER__EXPORTED = "_exported";
    /**
     * The order here fixes the order in which compareTo lists the built-in folders.
     */
    private final static String[] folderKeys = new String[] {
            FOLDER__PREDEFINED,
            FOLDER__CALCULATIONS,
            FOLDER__ANALYSES,
            FOLDER__DOWNLOADED,
            FOLDER__SCANNED,
            FOLDER__EXPORTED
            };
    /**
     * Lower-cased name to Integer index; its keys are the set of names isPredefinedName accepts.
     */
    private static Map indexMap = null;
    private static Map<String, Integer> labelResIds = null;
    private static Map<String, Integer> iconResIds = null;

    static {
        // KEY=name:VALUE=index(i)
        Map table = new HashMap();
        int i = -1;

        // Walks backwards, handing out -1, -2 and so on: _exported gets -1 and _predefined -6, so
        // earlier entries get smaller indices.
        for (int j = folderKeys.length - 1; j >= 0; --j) {
            table.put(folderKeys[j].toLowerCase(), new Integer(i--));
        }
        indexMap = table;

        Map map = new HashMap();

        map.put(FOLDER__PREDEFINED.toLowerCase(), new Integer(R.string.STR_ARCHIVES_HEADER_EXAMPLE_INFO));
        map.put(FOLDER__CALCULATIONS.toLowerCase(), new Integer(R.string.STR_ARCHIVE_NAMING_CALCULATION));
        map.put(FOLDER__ANALYSES.toLowerCase(), new Integer(R.string.STR_ARCHIVE_NAMING_ANALYSIS));
        map.put(FOLDER__DOWNLOADED.toLowerCase(), new Integer(R.string.STR_ARCHIVES_HEADER_DOWNLOADED_INFO));
        map.put(FOLDER__SCANNED.toLowerCase(), new Integer(R.string.STR_ARCHIVES_HEADER_SCANNED_INFO));
        map.put(FOLDER__EXPORTED.toLowerCase(), new Integer(R.string.STR_ARCHIVES_HEADER_EXPORTED_INFO));
        labelResIds = map;

        iconResIds = null;

        Map map2 = new HashMap();

        map2.put(FOLDER__PREDEFINED.toLowerCase(), new Integer(R.drawable.sample_category_icon_32));
        map2.put(FOLDER__CALCULATIONS.toLowerCase(), new Integer(R.drawable.calculation_category_icon_32));
        map2.put(FOLDER__ANALYSES.toLowerCase(), new Integer(R.drawable.analysis_category_icon_32));
        map2.put(FOLDER__DOWNLOADED.toLowerCase(), new Integer(R.drawable.downloaded_category_icon_32));
        map2.put(FOLDER__SCANNED.toLowerCase(), new Integer(R.drawable.scanned_category_icon_32));
        map2.put(FOLDER__EXPORTED.toLowerCase(), new Integer(R.drawable.exported_category_icon_32));

        iconResIds = map2;
    }

    private long timestamp = 0L;
    private File file = null;

    public LibraryFolder(final File file) {

        timestamp = rangeSource.next();

        this.file = file;
    }

    /**
     * Returns an Integer string resource id for a built-in name and the name itself otherwise, so
     * callers must check the type. "_Scanned" gives the scanned-header string id, while "Trips"
     * gives "Trips".
     */
    public static Object resolveValue(final String name) {
        Object result = name;

        if (isKnownFolder(name)) {
            final Integer idObj = (Integer) labelResIds.get(name.toLowerCase());

            // Reached only if a name in indexMap has no label entry.
            if (idObj == null) {
                throw new AppException();
            }
            result = idObj.intValue();
        }
        return result;

    }

    public static boolean isKnownFolder(final String name) {
        return isPredefinedName(name);
    }

    public static boolean isPredefinedName(final String name) {
        // A null name throws NullPointerException from toLowerCase.
        return indexMap.containsKey(name.toLowerCase());
    }

    /**
     * Only valid for built-in names; for any other name the lookup returns null and unboxing
     * throws, which is why compareTo calls it only when both folders are built-in.
     */
    private int getIndex() {
        return ((Integer) indexMap.get(this.getName().toLowerCase())).intValue();
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getName() {
        return file.getName();
    }

    public Object getDisplayValue() {
        return resolveValue(this.getName());
    }

    public int getIconRes() {
        int iconResult;
        if (isPredefined()) {
            final Integer iconObj = (Integer) iconResIds.get(this.getName().toLowerCase());

            if (iconObj == null) {
                throw new AppException();
            }

            iconResult = iconObj.intValue();

        } else {
            // User folders all get the same blank icon.
            iconResult = R.drawable.blank_icon;
        }
        return iconResult;
    }

    public String getAbsolutePath() {
        return file.getAbsolutePath();
    }

    public long getLastModified() {
        return file.lastModified();
    }

    public boolean isPredefined() {
        return isKnownFolder(getName());
    }

    @Override
    public int compareTo(final Object another) {
        if (!(another instanceof LibraryFolder)) {
            throw new AppException();
        }
        int compareResult = 0;

        final LibraryFolder compFolder = (LibraryFolder) another;
        final boolean predefined1 = this.isPredefined();
        final boolean predefinded2 = compFolder.isPredefined();

        if (predefined1 && predefinded2) {
            // Indices lie in -6..-1, so subtracting cannot overflow. For example, _predefined (-6)
            // against _exported (-1) gives -5, so _predefined sorts first.
            compareResult = this.getIndex() - compFolder.getIndex();

        } else if (predefined1 && !predefinded2) {
            compareResult = -1;

        } else if (!predefined1 && predefinded2) {
            compareResult = +1;

        } else {
            // Two user folders compare by File pathname.
            compareResult = this.file.compareTo(compFolder.file);
        }
        return compareResult;
    }

}
