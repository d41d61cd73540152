/*
 * Gathers static helpers for testing strings for emptiness and equality, clearing collections and
 * arrays that may be null, rounding and displaying numbers, building and checking URLs, and making
 * generated names. The only state shared between calls is the random source behind randomString
 * and the counter behind uniqueName.
 */
package com.renrolin.common;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Comparator;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * Static string and number helpers shared by all packages.
 */
public final class StringUtils
{
    /** Sorts strings in descending order, so that "**" comes before "*" in a regex alternation. */
    public static final Comparator COMPARATOR = new ReverseOrderComparator();

    /**
     * One Random instance serves every call to randomString.
     */
    private static final Random RANDOM = new Random();

    private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    /** The address check of the page script (MarkupRenderer.appendPreviewScript). */
    private static final Pattern URL_PATTERN = Pattern.compile(
	    "^((https?://)?((([a-z\\d]([a-z\\d-]*[a-z\\d])?)\\.)+[a-z]{2,}|((\\d{1,3}\\.){3}\\d{1,3}))(:\\d+)?(/[-a-z\\d%_.~+]*)*(\\?[;&a-z\\d%_.~+=-]*)?(#[-a-z\\d_]*)?)$",
	    Pattern.CASE_INSENSITIVE);

    /**
     * Starts at 0 and is raised before it is read, so the first uniqueName is the prefix followed
     * by 1.
     */
    private static int uniqueCounter;

    private StringUtils()
    {
    }

    public static boolean isEmpty(String s)
    {
	return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s)
    {
	return !isEmpty(s);
    }

    public static boolean isBlank(String s)
    {
	// trim drops every leading and trailing character up to the blank, control characters
	// included, so a text made only of tabs and line breaks counts as blank.
	return s == null || s.trim().length() == 0;
    }

    public static boolean isNotBlank(String s)
    {
	return !isBlank(s);
    }

    public static boolean hasText(String s)
    {
	return isNotBlank(s);
    }

    public static boolean isNull(String s)
    {
	return s == null;
    }

    public static boolean isNotNull(String s)
    {
	return s != null;
    }

    /** Null-safe equality. */
    public static boolean isEqual(String a, String b)
    {
	return a == null ? b == null : a.equals(b);
    }

    public static boolean equal(String a, String b)
    {
	return isEqual(a, b);
    }

    public static boolean equals(String a, String b)
    {
	return isEqual(a, b);
    }

    /** Empties the collection; null is allowed. */
    public static void clear(Collection c)
    {
	if (c != null)
	    c.clear();
    }

    /** Nulls out every element of the array; null is allowed. */
    public static void clear(Object[] a)
    {
	// The array keeps its length, and only its slots are set to null.
	if (a != null)
	    java.util.Arrays.fill(a, null);
    }

    public static void release(Collection c)
    {
	clear(c);
    }

    /** Rounds halves away from zero, as the JavaScript toFixed(0) does. */
    public static double round(double d)
    {
	if (Double.isNaN(d) || Double.isInfinite(d))
	    return d;
	// Example: 2.5 gives floor(3.0) = 3, -2.5 gives -floor(3.0) = -3, and 2.4 gives 2.
	return d < 0 ? -Math.floor(-d + 0.5) : Math.floor(d + 0.5);
    }

    /**
     * Writes a number for display, as the page's fmt does: 12 significant digits, no trailing
     * zeros, plain notation from 1e-7 up to 1e21 and E notation outside (such as 1.5E-9).
     */
    public static String formatNumber(double d)
    {
	if (Double.isNaN(d))
	    return "NaN";
	if (Double.isInfinite(d))
	    return d < 0 ? "-Infinity" : "Infinity";
	if (d == 0)
	    return "0";
	// new BigDecimal(d) takes the exact binary value, so 0.1 starts as 0.1000000000000000055…, and
	// the 12-digit rounding and the strip bring it back to 0.1.
	BigDecimal b = new BigDecimal(d).round(new MathContext(12)).stripTrailingZeros();
	double abs = Math.abs(b.doubleValue());
	// The range test reads the rounded value rather than d itself.
	if (abs >= 1e-7 && abs < 1e21)
	    return b.toPlainString();
	String s = b.toString();
	// BigDecimal writes a positive exponent as E+21, and dropping the plus gives 1E21, while a
	// negative exponent such as 1.5E-9 stays as it is.
	return s.replace("E+", "E");
    }

    public static String toDisplayString(double d)
    {
	return formatNumber(d);
    }

    /** Integral values as a whole number (40), others as Double.toString gives them (0.5). */
    public static String numberToString(double d)
    {
	// The cast to long saturates outside the long range, so 1e20 fails the test and prints 1.0E20.
	// NaN also fails and prints NaN, while -0.0 passes and prints 0.
	return (d == (double) (long) d) ? Long.toString((long) d) : Double.toString(d);
    }

    /** Appends a query string to a URL, with '?' or '&' as the URL needs. */
    public static String appendParams(String url, String params)
    {
	if (isEmpty(params))
	    return url;
	// Example: "a?x=1" with "y=2" gives "a?x=1&y=2". Empty or null params return the url
	// unchanged.
	return url + (url.indexOf('?') == -1 ? '?' : '&') + params;
    }

    /** Whether the text is a web address, with or without http(s)://. */
    public static boolean isUrl(String s)
    {
	// matches requires the whole text to fit the pattern, and null gives false instead of an
	// exception.
	return s != null && URL_PATTERN.matcher(s).matches();
    }

    /** Trims the text and folds each run of white space into one blank. */
    public static String cleanText(String s)
    {
	return s == null ? "" : s.trim().replaceAll("\\s+", " ");
    }

    public static String urlEncode(String s)
    {
	try
	{
	    // URLEncoder does form encoding, so a blank becomes '+'. UTF-8 is always supported, so the
	    // catch exists only because the exception is checked.
	    return URLEncoder.encode(s, "UTF-8");
	}
	catch (UnsupportedEncodingException e)
	{
	    throw new RuntimeException(e);
	}
    }

    /** The prefix and a short code of the text, made into one identifier (such as nk_1f3a9c2b). */
    public static String withPrefix(String prefix, String s)
    {
	// The hex code has no leading zeros, and a negative hash prints as eight digits, so names
	// differ in length. Two texts with equal hashCode get the same name.
	return prefix + Integer.toHexString(s.hashCode());
    }

    public static synchronized String uniqueName(String prefix)
    {
	// synchronized keeps concurrent callers from getting the same number. Past Integer.MAX_VALUE
	// the counter wraps to negative numbers.
	return prefix + (++uniqueCounter);
    }

    public static String randomString(int length)
    {
	// Each character is drawn on its own, uniformly, from the 62 letters and digits, so a length
	// of 0 gives an empty string.
	StringBuffer b = new StringBuffer(length);
	for (int i = 0; i < length; i++)
	    b.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
	return b.toString();
    }
}
