/*
 * Holds static configuration: server endpoints built by appending paths to SERVER_URL, compiled
 * separator and forbidden-name patterns, tables pairing each forbidden character with a
 * replacement, and the character sets input fields accept. Many fields are aliases holding the
 * very same object, so changing one definition changes all its aliases. Every value is fixed when
 * the class is first initialized.
 */
package com.renrolin.android.util;

import android.os.Build;

import com.renrolin.common.RegexEngine;
import com.renrolin.common.RegexPattern;

import java.util.Locale;

/**
 * The app's fixed settings. Every server URL starts from SERVER_URL, which the system property
 * renrolin.server gives (default http://localhost:8900).
 */
public class AppConstants {

	/**
	 * Read once at class initialization; setting the property later does not change this or any
	 * URL built from it.
	 */
	public static final String SERVER_URL = System.getProperty("renrolin.server", "http://localhost:8900");

	/** Version info, a GET answering verNum, apkSize, apkUrl and comment. */
	public static final String VERSION_INFO_URL = SERVER_URL + "/version";

	/** Licence activation, a POST of serialNum and deviceId. */
	public static final String url = SERVER_URL + "/activate";

	/** The product's web page. */
	public static final String BROWSE_URL = SERVER_URL + "/";

	/** Search, first page and page N, and an item's detail. */
	public static final String s_HOME_URL = SERVER_URL + "/search?q=[content]";
	/**
	 * [content], [page] and [id] are literal markers in the template text.
	 */
	public static final String s_PAGE_URL = SERVER_URL + "/search?q=[content]&page=[page]";
	public static final String s_DETAIL_URL = SERVER_URL + "/detail?id=[id]";

	/** Share upload, a POST of fileName and content answering key and timeToLiveSec. */
	public static final String SHARE_UPLOAD_URL = SERVER_URL + "/share";

	/** Shared records are shown as this prefix plus their key; a scanned link's path is fetched from SERVER_URL. */
	public static final String SHARE_URL_PREFIX = "http://www.vendor.example/t/";

	/** The path of the app's web links; group 1 is the link type p, e, i or t. */
	public static final RegexPattern urlPattern = RegexEngine.getInstance().compile("/([peit])/[^/]+$");

	public static final String LANGUAGE = "en";
	/**
	 * Same string as LANGUAGE, "en".
	 */
	public static final String SKELETON_SUFFIX = LANGUAGE;

	/**
	 * All five locale fields hold the same Locale.US object, so formatting with any of them gives
	 * the same result.
	 */
	public static final Locale locale = Locale.US;
	public static final Locale defaultLocale = locale;
	public static final Locale DEFAULT_LOCALE = locale;
	public static final Locale SCRIPT_LOCALE = locale;
	public static final Locale scriptLocale = locale;

	/**
	 * Read once when the class initializes.
	 */
	public static final int SDK_VERSION = Build.VERSION.SDK_INT;
	public static final int sdkVersion = SDK_VERSION;

	/** The analytics SDK is called. */
	public static final boolean reportingDisabled = false;

	/** Separators: favourite links and expanded group names with ':', asset and file paths with '/'. */
	public static final RegexPattern recordPattern = RegexEngine.getInstance().compile(":");
	/**
	 * The very same compiled pattern as recordPattern.
	 */
	public static final RegexPattern GROUP_SEPARATOR = recordPattern;
	public static final RegexPattern PATH_SEPARATOR = RegexEngine.getInstance().compile("/");
	/**
	 * Alias of PATH_SEPARATOR.
	 */
	public static final RegexPattern pathSplitPattern = PATH_SEPARATOR;

	/** Runs of white space, line breaks included, which names shorten to one space. */
	public static final RegexPattern separatorPattern = RegexEngine.getInstance().compile("\\s+");
	/**
	 * Alias of separatorPattern.
	 */
	public static final RegexPattern TITLE_SPACE_PATTERN = separatorPattern;

	/**
	 * The characters no name may hold: the path separators, ':' (record and group separator), '`'
	 * (favourite marker separator) and those FAT forbids.
	 */
	public static final RegexPattern specialCharPattern = RegexEngine.getInstance().compile("[\\\\/:*?\"<>|`]");
	/**
	 * These aliases share one compiled pattern; in regex form the class is [\\/:*?"<>|`], ten
	 * characters with the backslash escaped.
	 */
	public static final RegexPattern INVALID_NAME_PATTERN = specialCharPattern;
	public static final RegexPattern INVALID_FILE_NAME_CHARS = specialCharPattern;
	public static final RegexPattern INVALID_CATEGORY_CHARS = specialCharPattern;
	public static final RegexPattern FILE_NAME_PATTERN = specialCharPattern;
	public static final RegexPattern FAVORITE_NAME_PATTERN = specialCharPattern;

	/** Each character of specialCharPattern with its full-width form. */
	public static final char[][] replacements = {{'\\', '\uff3c'}, {'/', '\uff0f'}, {':', '\uff1a'}, {'*', '\uff0a'},
			{'?', '\uff1f'}, {'"', '\uff02'}, {'<', '\uff1c'}, {'>', '\uff1e'}, {'|', '\uff5c'}, {'`', '\uff40'}};
	public static final char[][] FILE_NAME_CHAR_REPLACEMENTS = replacements;

	/** Each character of specialCharPattern with '_'. */
	public static final char[][] altReplacements = {{'\\', '_'}, {'/', '_'}, {':', '_'}, {'*', '_'}, {'?', '_'},
			{'"', '_'}, {'<', '_'}, {'>', '_'}, {'|', '_'}, {'`', '_'}};

	/** Keys the serial field accepts: its digits and the spaces that group them. */
	public static final char[] ACCEPTED_DIGITS = "0123456789 ".toCharArray();
	/**
	 * Digits plus '.' and '-'.
	 */
	public static final char[] acceptedChars = "0123456789.-".toCharArray();
	public static final char[] TIME_CHARS = "0123456789:. ".toCharArray();
	public static final char[] DATE_CHARS = "0123456789- ".toCharArray();
	/**
	 * The union of DATE_CHARS and TIME_CHARS: digits, '-', ':', '.' and space.
	 */
	public static final char[] DATE_TIME_CHARS = "0123456789-:. ".toCharArray();
	/**
	 * Digits, '.', ',', parentheses, space and the letters N, S, E and W in both cases.
	 */
	public static final char[] TEXT_CHARS = "0123456789.,() NnSsEeWw".toCharArray();
}
