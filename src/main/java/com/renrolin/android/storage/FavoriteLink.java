/*
 * Holds a reference to a favorite in one of two forms: type 'G' carries only a name, while type
 * 'I' adds a stem and a kind. Either form can also carry a start/end range. Factory methods build
 * links from folders, favorite files or sources. parse() reads back a six-field record in the
 * order that toString() writes: type, name, stem, kind, start, end.
 */
package com.renrolin.android.storage;

import com.renrolin.android.util.AppConstants;
import com.renrolin.common.RegexEngine;
import com.renrolin.common.StringUtils;

public class FavoriteLink {

	private char type = 0;
	private String name = null;
	private String stem = null;
	private int kind = 0;
	private int start = 0;
	private int end = 0;

	/**
	 * Only parse() uses this constructor, and it assigns every field directly afterwards.
	 */
	private FavoriteLink() {

	}

	public FavoriteLink(String name) {

		super();
		this.type = 'G';
		this.name = name;
	}

	public FavoriteLink(String name, String stem, int kind) {

		super();
		this.type = 'I';
		this.name = name;
		this.stem = stem;
		this.kind = kind;
	}

	public static FavoriteLink fromShortcut(LibraryFolder data) {

		return (data == null) ? null : new FavoriteLink(data.getName());
	}

	public static FavoriteLink fromFavorite(FavoriteFile data) {

		// The collection tag becomes the name, and the file name without its extension becomes the
		// stem, so the result is a type 'I' link.
		return (data == null) ? null : new FavoriteLink(data.getCollectionTag(), data.
			getNameWithoutExtension(),
			data.getType());
	}

	public static FavoriteLink parse(String data) {

		if (StringUtils.isEmpty(data)) {
			return null;
		}
		char c = 0;
		String name = null;
		String stem = null;
		int kind = 0;
		int start = 0;
		int end = 0;
		String[] arr = RegexEngine.getInstance().split(data, AppConstants.recordPattern);
		// Anything other than exactly six fields, including a null split result, gives null rather
		// than an exception.
		if (arr == null || arr.length != 6) {
			return null;
		}
		// type
		if (String.valueOf('G').equals(arr[0])) {
			c = 'G';
		} else if (String.valueOf('I').equals(arr[0])) {
			c = 'I';
		} else {
			return null;
		}
		name = arr[1];
		stem = arr[2];
		// A non-integer in any of the three numeric fields, such as "abc" for kind, makes the
		// whole record unreadable and returns null.
		try {
			kind = Integer.parseInt(arr[3]);
			start = Integer.parseInt(arr[4]);
			end = Integer.parseInt(arr[5]);
		} catch (NumberFormatException e) {
			return null;
		}
		FavoriteLink p = new FavoriteLink();
		p.type = c;
		p.name = name;
		p.stem = stem;
		p.kind = kind;
		p.start = start;
		p.end = end;
		return p;
	}

	public static FavoriteLink fromSource(String name, DocumentFile data) {

		return (name != null && data != null) ? new FavoriteLink(name, data.getBaseName(),
			data.getType()) : null;
	}

	public char getType() {

		return type;
	}

	/**
	 * Links made by the public constructors keep the range 0..0 until this is called.
	 */
	public void setRange(int start, int end) {

		this.start = start;
		this.end = end;
	}

	public String getName() {

		return name;
	}

	public String getStem() {

		return stem;
	}

	public int getKind() {

		return kind;
	}

	public int getStart() {

		return start;
	}

	public int getEnd() {

		return end;
	}

	@Override
	public String toString() {

		// A null name or stem is appended as the text "null", so new FavoriteLink("x") prints
		// "G:x:null:0:0:0".
		StringBuilder result = new StringBuilder();
		result.append(type);
		result.append(":");
		result.append(name);
		result.append(":");
		result.append(stem);
		result.append(":");
		result.append(kind);
		result.append(":");
		result.append(start);
		result.append(":");
		result.append(end);
		return result.toString();
	}
}
