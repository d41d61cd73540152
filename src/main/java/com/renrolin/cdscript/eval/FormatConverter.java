/*
 * Converts script values between text and numbers: times of day to milliseconds, dates and
 * date-times to UTC epoch milliseconds, coordinate pairs to one packed long, strings to 32-bit
 * hashes, and plain numbers. Matching format methods return "Err" for values they cannot show.
 * Each parse method checks the text against a pattern before splitting it, so the splits can rely
 * on the pattern's shape, and failures raise ParseStateException with a ScriptRes message. The
 * locale only chooses those messages.
 */
package com.renrolin.cdscript.eval;

import com.renrolin.cdscript.ScriptContext;
import com.renrolin.cdscript.error.types.ParseStateException;
import com.renrolin.cdscript.res.ScriptRes;
import com.renrolin.common.RegexEngine;
import com.renrolin.common.RegexMatch;
import com.renrolin.common.RegexPattern;
import com.renrolin.common.StringUtils;
import com.renrolin.common.locale.LocaleCache;
import com.renrolin.common.locale.LocaleFactory;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class FormatConverter {

	private static final LocaleCache CACHE = new LocaleCache();

	private static final LocaleFactory FACTORY = new FormatConverterFactory();

	/**
	 * All calendar work uses this zero-offset zone, so results do not depend on the JVM's default
	 * zone.
	 */
	private static final TimeZone UTC = new SimpleTimeZone(0, "GMT+00:00");

	/**
	 * Accepts H[H]:M[M]:S[S] with hours 0-23, minutes and seconds 0-59, an optional 1-3 digit
	 * fraction, and spaces around each field.
	 */
	private static final RegexPattern timePattern = RegexEngine.getInstance().compile(
			"\\s*([01]?\\d|2[0-3])\\s*:\\s*[0-5]?\\d\\s*:\\s*[0-5]?\\d\\s*(\\.\\s*\\d{1,3}\\s*)?");

	/**
	 * Accepts a 1-6 digit year, a month of 1-12 and a day of 1-31, separated by hyphens. Whether
	 * the day exists in that month is checked later by the calendar.
	 */
	private static final RegexPattern datePattern = RegexEngine.getInstance().compile(
			"\\s*\\d{1,6}\\s*-\\s*(0?[1-9]|1[0-2])\\s*-\\s*(0?[1-9]|[12]\\d|3[01])\\s*");

	private static final RegexPattern dateTimePattern = RegexEngine.getInstance().compile(
			"\\s*\\d{1,6}\\s*-\\s*(0?[1-9]|1[0-2])\\s*-\\s*(0?[1-9]|[12]\\d|3[01])\\s+([01]?\\d|2[0-3])\\s*:\\s*[0-5]?\\d\\s*:\\s*[0-5]?\\d\\s*(\\.\\s*\\d{1,3}\\s*)?");

	/**
	 * Accepts (number N|S, number E|W) with unsigned decimals. The ranges are checked in parseGeo.
	 */
	private static final RegexPattern geoPattern = RegexEngine.getInstance().compile(
			"\\s*\\(\\s*\\d+(\\.\\d+)?\\s*[NnSs]\\s*,\\s*\\d+(\\.\\d+)?\\s*[EeWw]\\s*\\)\\s*");

	private static final RegexPattern numberPattern = RegexEngine.getInstance().compile("\\d+(\\.\\d+)?");

	private Locale locale = null;

	FormatConverter(final Locale locale) {
		this.locale = locale;
	}

	private long parseLong(final String value, final int radix) {
		// tolerate whitespace
		return Long.parseLong(value != null ? value.trim() : value, radix);
	}

	/**
	 * Reads the one to three digits after the dot as a fraction of a second, in milliseconds.
	 */
	private long parseFraction(final String value) {
		final String digits = value.trim();
		long ms = parseLong(digits, 10);
		// Scales the value by the missing digits: "5" gives 500, "05" gives 50, and "123" stays
		// 123.
		for (int n = digits.length(); n < 3; n++)
			ms *= 10;
		return ms;
	}

	public static synchronized FormatConverter forSession(final ScriptContext session) {
		return forLocale(session.getLocale());
	}

	/**
	 * Asks CACHE for the locale's converter, with FACTORY building a FormatConverter for it. Both
	 * static lookups lock the class, so callers reach CACHE one at a time.
	 */
	static synchronized FormatConverter forLocale(final Locale locale) {
		return (FormatConverter) CACHE.get(locale, FACTORY);
	}

	/**
	 * Returns null instead of throwing when the index is outside the array, which lets callers
	 * test for optional parts.
	 */
	private String elementAt(final String[] parts, final int index) {
		return (parts != null && index >= 0 && index < parts.length) ? parts[index] : null;
	}

	/**
	 * True when d converts to a long and back unchanged; NaN and non-whole values give false.
	 */
	private boolean isWhole(final double d) {
		return d == (long) d;
	}

	public long parseTime(final String value) {
		String result = value;
		long i = 0;

		if (StringUtils.isEmpty(value)
				|| !RegexEngine.getInstance().matches(value, FormatConverter.timePattern))
			throw new ParseStateException(
					ScriptRes.getInstance(this.locale).getStringWithArg("CS53", value));
		// guaranteed to only have the form of HH:MM:SS[.mmm]
		// fields just need to be trimmed

		// handle optional milliseconds
		String[] parts = result.split(":");
		// The seconds field may carry a fraction. For example, "1:02:03.5" gives 3723 seconds, so
		// 3723000 plus 500 ms, which is 3723500.
		final String[] parts2 = parts[2].split("\\.");
		long j = parseLong(parts[0], 10) * 3600
				+ parseLong(parts[1], 10) * 60
				+ parseLong(parts2[0], 10);
		j *= 1000;
		i += (elementAt(parts2, 1) != null) ? parseFraction(parts2[1]) : 0;
		i += j;
		return i;
	}

	public String formatTime(final double value) {
		String result;
		String s;

		// Only whole values from 0 to 86399999 are shown, and that upper bound formats as
		// 23:59:59.999.
		if (!isWhole(value) || value < 0 || value > 86399999) {
			result = "Err";
		} else {
			final long millis = (long)value;

			// For example, 3723500 gives ms 500 and seconds 3723, which is 123 seconds into hour
			// 1, so the text is "01:02:03.500". A value with zero milliseconds omits the fraction.
			final long ms = millis % 1000;
			final long seconds = millis / 1000;
			final long secondOfHour = seconds % 3600;
			final long hours = seconds / 3600;
			s = new StringBuilder().append(hours < 10 ? "0" : "").append(hours)
					.append(":")
					.append(secondOfHour / 60 < 10 ? "0" : "").append(secondOfHour / 60)
					.append(":")
					.append(secondOfHour % 60 < 10 ? "0" : "").append(secondOfHour % 60)
					.append(ms == 0 ? ""
							: new StringBuilder().append(".")
									.append(ms < 100 ? "0" : "")
									.append(ms < 10 ? "0" : "").append(ms).toString())
					.toString();
			result = s;
		}
		return result;
	}

	public long parseDate(final String value) {
		String result = value;
		long year;

		// guaranteed to only have the form of YYYY-M[M]-D[D]
		if (StringUtils.isEmpty(value)
				|| !RegexEngine.getInstance().matches(value, FormatConverter.datePattern))
			throw new ParseStateException(
					ScriptRes.getInstance(this.locale).getStringWithArg("CS54", value));
		final String[] parts = result.split("-");
		year = parseLong(parts[0], 10);
		if (year < 1600)
			throw new ParseStateException(
					ScriptRes.getInstance(this.locale).getString("CS62"));
		final long month = parseLong(parts[1], 10);
		GregorianCalendar calendar = new GregorianCalendar(UTC);
		// A change date of Long.MIN_VALUE makes the calendar apply Gregorian rules to every year,
		// with no Julian switch.
		calendar.setGregorianChange(new Date(Long.MIN_VALUE));
		calendar.set(Calendar.YEAR, (int)year);
		calendar.set(Calendar.MONTH, (int)month - 1);
		calendar.set(Calendar.DATE, (int)parseLong(parts[2], 10));
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// The calendar is lenient, so an impossible day rolls into the next month. For example,
		// "2021-2-30" becomes 2 March, month index 2 instead of 1, and fails with CS55.
		if (calendar.get(Calendar.MONTH) != (int)month - 1)
			// if calendar month differs from requested month, then hit the
			// non-existent date case and parse failed
			throw new ParseStateException(
					ScriptRes.getInstance(this.locale).getStringWithArg("CS55", value));
		return calendar.getTimeInMillis();
	}

	public String formatDate(final double value) {
		String result;
		String s;

		// Only whole values at or above this lower bound are converted; all others give "Err".
		if (!isWhole(value) || value < -1.1676096E13) {
			result = "Err";
		} else {
			final GregorianCalendar calendar = new GregorianCalendar(UTC);
			calendar.setGregorianChange(new Date(Long.MIN_VALUE));
			calendar.setTimeInMillis((long)value);
			final long year = calendar.get(Calendar.YEAR);
			final long month = calendar.get(Calendar.MONTH) + 1;
			final long day = calendar.get(Calendar.DAY_OF_MONTH);
			s = new StringBuilder().append(year).append("-")
				.append(month < 10 ? "0" : "").append(month).append("-")
				.append(day < 10 ? "0" : "").append(day).toString();
			result = s;
		}
		return result;
	}

	public long parseDateTime(final String value) {
		long i = 0;

		if (StringUtils.isEmpty(value)
				|| !RegexEngine.getInstance().matches(value, FormatConverter.dateTimePattern))
			throw new ParseStateException(
					ScriptRes.getInstance(this.locale).getStringWithArg("CS56", value));
		// guaranteed to only have the following form:
		// YYYY-M[M]-D[D] hh:mm:ss[.mmm]
		final String[] parts = value.split("-");
		// Trace for "2021-03-04 05:06:07.8": parts is [2021, 03, "04 05:06:07.8"], parts2 is ["04
		// 05", 06, 07.8], parts3 is [04, 05] for day and hour, and parts4 is [07, 8] for seconds
		// and a fraction of 800 ms.
		final String[] parts2 = parts[2].split(":");
		final String[] parts3 = parts2[0].trim().split("\\s+");
		final String[] parts4 = parts2[2].split("\\.");
		final long year = parseLong(parts[0], 10);
		if (year < 1600)
			throw new ParseStateException(
					ScriptRes.getInstance(this.locale).getString("CS62"));
		final long month = parseLong(parts[1], 10);
		final long millis = elementAt(parts4, 1) != null
				? parseFraction(parts4[1])
				: 0;
		final GregorianCalendar calendar = new GregorianCalendar(UTC);
		calendar.setGregorianChange(new Date(Long.MIN_VALUE));
		calendar.set(Calendar.YEAR, (int)year);
		calendar.set(Calendar.MONTH, (int)(month - 1));
		calendar.set(Calendar.DATE, (int)parseLong(parts3[0], 10));
		calendar.set(Calendar.HOUR_OF_DAY, (int)parseLong(parts3[1], 10));
		calendar.set(Calendar.MINUTE, (int)parseLong(parts2[1], 10));
		calendar.set(Calendar.SECOND, (int)parseLong(parts4[0], 10));
		calendar.set(Calendar.MILLISECOND, (int)millis);
		// Uses the same lenient-rollover check as parseDate, catching days that do not exist in
		// the month.
		if (calendar.get(Calendar.MONTH) != (int)month - 1)
			throw new ParseStateException(
					ScriptRes.getInstance(this.locale).getStringWithArg("CS57", value));
		i = calendar.getTimeInMillis();
		return i;
	}

	public String formatDateTime(final double value) {
		String result;
		String s;

		if (!isWhole(value) || value < -1.1676096E13) {
			result = "Err";
		} else {
			final GregorianCalendar calendar = new GregorianCalendar(UTC);
			calendar.setGregorianChange(new Date(Long.MIN_VALUE));
			calendar.setTimeInMillis((long)value);
			final long year = calendar.get(Calendar.YEAR);
			final long month = calendar.get(Calendar.MONTH) + 1;
			final long day = calendar.get(Calendar.DAY_OF_MONTH);
			final long hour = calendar.get(Calendar.HOUR_OF_DAY);
			final long minute = calendar.get(Calendar.MINUTE);
			final long second = calendar.get(Calendar.SECOND);
			final long millis = calendar.get(Calendar.MILLISECOND);
			// Formats as YYYY-MM-DD HH:MM:SS, adding a three-digit fraction only when milliseconds
			// are non-zero, e.g. 2021-03-04 05:06:07.800.
			s = new StringBuilder().append(year).append("-")
					.append(month < 10 ? "0" : "").append(month).append("-")
					.append(day < 10 ? "0" : "").append(day).append(" ")
					.append(hour < 10 ? "0" : "").append(hour).append(":")
					.append(minute < 10 ? "0" : "").append(minute).append(":")
					.append(second < 10 ? "0" : "").append(second)
					.append(millis == 0 ? ""
							: new StringBuilder().append(".")
									.append(millis < 100 ? "0" : "")
									.append(millis < 10 ? "0" : "").append(millis).toString())
					.toString();
			result = s;
		}
		return result;
	}

	public long parseGeo(final String value) {
		final RegexEngine regex = RegexEngine.getInstance();
		// geo format is: (LAT [N|S], LNG [E|W])
		// LAT: 0-90
		// LNG: 0-180
		// both stored with 5 decimal digits of precision
		if (StringUtils.isEmpty(value)
				|| !regex.matches(value, FormatConverter.geoPattern))
			throw new ParseStateException(
					ScriptRes.getInstance(this.locale).getStringWithArg("CS65", value));
		// The pattern guarantees two unsigned numbers, so both findNext calls succeed for matching
		// text; the first is latitude and the second longitude.
		final RegexMatch lat = regex.match(FormatConverter.numberPattern, value);
		double nlat = 0;
		double nlng = 0;
		if (regex.findNext(lat)) {
			nlat = Double.parseDouble(
					value.substring(regex.start(lat), regex.end(lat)));
			if (regex.findNext(lat)) {
				nlng = Double.parseDouble(
						value.substring(regex.start(lat), regex.end(lat)));
			} else
				throw new RuntimeException();
		} else
			throw new RuntimeException();
		if (nlat > 90 || nlng > 180)
			throw new ParseStateException(
					ScriptRes.getInstance(this.locale).getStringWithArg("CS66", value));
		// check for N/S for latitude
		final long l_lat = Math.round(nlat * 100000);
		final long l_lng = Math.round(nlng * 100000);
		// The direction letters are searched for anywhere in the text, and S negates the whole
		// packed result.
		final long type = regex.contains(value,
				regex.compile("[Ss]")) ? -1
						: 1;
		// check W for longitude
		final long dir = regex.contains(value,
				regex.compile("[Ww]")) ? 100000000
						: 0;
		// The packed value is latitude times 10^9, plus longitude, plus 10^8 for west. "(12.5 N,
		// 45.25 W)" gives 1250000 * 10^9 + 4525000 + 100000000 = 1250000104525000. Longitude is at
		// most 18000000, so it stays below the west digit.
		return (l_lat * 1000000000 + l_lng + dir) * type;
	}

	public String formatGeo(final double value) {
		String result;
		double lat;
		double lng;

		final long l = (long)value;
		// The sign of the packed value gives the latitude's sign, and integer division drops the
		// longitude part.
		lat = (double)(l / 1000000000) / 100000;
		if (Double.isNaN(lat) || lat < -90 || lat > 90) {
			result = "Err";
		} else {
			// the digit at 10^8 flags a western longitude
			final long rest = Math.abs(l) % 1000000000;
			// For 1250000104525000, rest is 104525000 and the west digit is 1, so 4525000 /
			// 100000.0 gives -45.25 and the text is "(12.50000N,45.25000W)".
			lng = (rest / 100000000 == 0 ? 1 : -1) * (rest % 100000000) / 100000.0;
			if (Double.isNaN(lng) || lng < -180 || lng > 180) {
				result = "Err";
			} else {
				result = new StringBuilder().append('(')
						.append(new BigDecimal(Math.abs(lat)).setScale(5, BigDecimal.ROUND_HALF_UP)
								.toString())
						.append(lat < 0 ? 'S' : 'N').append(',')
						.append(new BigDecimal(Math.abs(lng)).setScale(5, BigDecimal.ROUND_HALF_UP)
								.toString())
						.append(lng < 0 ? 'W' : 'E').append(')').toString();
			}
		}
		return result;
	}

	public long hash(final String s) {
		long o = -1;
		long hashv;

		// Empty input hashes to -1, which lies outside the range that formatHash accepts.
		if (StringUtils.isEmpty(s)) {
			hashv = o;
		} else {
			// FNV-1a over UTF-16 chars: each char is XORed in, then the value is multiplied, and
			// the mask keeps the result between 0 and 2^32 - 1 within a long.
			hashv = 2166136261L;
			for (int i = 0; i < s.length(); i++) {
				o = (long)s.charAt(i);
				hashv ^= o;
				hashv *= 0x01000193;
				hashv &= 0xFFFFFFFFL;
			}
		}
		return hashv;
	}

	public String formatHash(final double value) {
		String result;
		String s;

		// Accepts whole values from 0 to 2^32 - 1 and prints them as eight upper-case hex digits,
		// e.g. 255 gives "[HASH:000000FF]".
		if (!isWhole(value) || value < 0 || value > (1L << 32) - 1) {
			result = "Err";
		} else {
			s = Long.toHexString((long)value).toUpperCase();
			for (int i = s.length(); i < 8; i++) {
				s = "0" + s;
			}
			result = new StringBuilder().append("[HASH:").append(s).append("]")
					.toString();
		}
		return result;
	}

	/**
	 * Accepts any text that Double.parseDouble accepts, including NaN and Infinity; only the
	 * message key differs from parseDecimal.
	 */
	public double parseDouble(final String value) {
		double d;

		try {
			d = Double.parseDouble(value);
		} catch (final NumberFormatException e) {
			throw new ParseStateException(
					ScriptRes.getInstance(this.locale).getStringWithArg("CS58", value));
		}
		return d;
	}

	public double parseDecimal(final String value) {
		double d;

		try {
			d = Double.parseDouble(value);
		} catch (final NumberFormatException e) {
			throw new ParseStateException(
					ScriptRes.getInstance(this.locale).getStringWithArg("CS59", value));
		}
		return d;
	}

	public long parseInteger(final String value) {
		double d;
		long i;

		try {
			d = Double.parseDouble(value);
			// Accepts whole values only: "3.0" gives 3, while "3.5" fails with CS60, as does
			// non-numeric text.
			if (isWhole(d)) {
				i = (long)d;
			} else {
				throw new NumberFormatException();
			}
		} catch (final NumberFormatException e) {
			throw new ParseStateException(
					ScriptRes.getInstance(this.locale).getStringWithArg("CS60", value));
		}
		return i;
	}
}
