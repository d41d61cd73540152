/*
 * Pairs a place name with its GeoPoint, read through two getters.
 */
package com.renrolin.android.geo;

public class MapResult {
	private String name;
	private GeoPoint point;

	public String getName() {
		return name;
	}

	public GeoPoint getPoint() {
		return point;
	}
}
