/*
 * Holds a latitude and longitude pair and packs it into one long code with five decimals, then
 * back again. encode scales each absolute coordinate by 100000 and puts the latitude above the
 * ninth digit and the longitude below it. It marks a negative longitude with a 100000000 digit and
 * negates the whole code for a negative latitude. decode undoes those steps and answers an
 * out-of-range code with a (0, 0) point, never null; a null point and (0, 0) both encode to 0.
 */
package com.renrolin.android.geo;

import java.math.BigDecimal;

public class GeoPoint {

	private double latitude;
	private double longitude;

	public GeoPoint() {
		latitude = 0;
		longitude = 0;
	}

	public GeoPoint(final double _latitude, final double _longitude) {
		latitude = _latitude;
		longitude = _longitude;
	}

	public static long encode(final GeoPoint point) {
		long result = 0L;

		if (point != null) {

			if (point.isNonZero()) {
				int sign1 = 1;
				int sign2 = 1;
				// Example (12.34567, -98.76543): latitudeE5 1234567, longitudeE5 9876543, result
				// 1234567109876543 once the 100000000 flag is added.
				final long latitudeE5 = Math.round(Math.abs(point.getLatitude()) * 100000);
				final long longitudeE5 = Math.round(Math.abs(point.getLongitude()) * 100000);

				if (point.getLatitude() < 0) {
					sign1 = -1;
				}
				if (point.getLongitude() < 0) {
					sign2 = -1;
				}
				// latitude in the upper digits, longitude below; 100000000 flags a negative longitude
				result = 1000000000L * latitudeE5 + longitudeE5;
				// Negating the whole code leaves the longitude digits intact, because decode reads
				// them from the absolute value.
				result = sign1 * (result + (sign2 < 0 ? 100000000L : 0L));
			}
		}

		return result;
	}

	/**
	 * Takes a double, but longitude codes stay below 18000100000 and latitude 90 gives about
	 * 9.0e15, under 2^53, so the cast back to long is exact.
	 */
	public static GeoPoint decode(final double _point) {
		GeoPoint result = null;

		final long point = (long) _point;
		// Integer division drops the longitude digits and truncates toward zero, so the sign
		// survives: -1234567109876543 gives -12.34567.
		final double lt = (point / 1000000000) / 100000d;

		if (Double.isNaN(lt) || lt < -90.d || lt > 90.d) {
			result = new GeoPoint();

		} else {
			final long longitudeCode = Math.abs(point) % 1000000000;
			int sign2 = 1;

			// The nine-digit remainder, e.g. 109876543, has 1 as its leading digit, which is the
			// negative-longitude flag; 9876543 is left, giving -98.76543.
			if (longitudeCode / 100000000 == 0L) {
				// positive
			} else {
				sign2 = -1;
			}

			final double lg = sign2 * (longitudeCode % 100000000) / (100000d);

			if (Double.isNaN(lg) || lg < -180.d || lg > 180.d) {
				result = new GeoPoint();

			} else {
				int sign1 = 1;

				if (lt < 0) {
					sign1 = -1;
				}
				sign2 = 1;
				if (lg < 0) {
					sign2 = -1;
				}

				// Rounds each absolute value half-up to five decimals, then reapplies the sign
				// read from lt and lg.
				result = new GeoPoint( //
						sign1 * new BigDecimal(Math.abs(lt)).setScale(5, BigDecimal.ROUND_HALF_UP).doubleValue(), //
						sign2 * new BigDecimal(Math.abs(lg)).setScale(5, BigDecimal.ROUND_HALF_UP).doubleValue());
			}
		}

		return result;
	}

	public boolean isNonZero() {
		return latitude != 0d || longitude != 0d;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
