/*
 * Abstract entry point to map features: starting navigation to a destination, showing a named
 * location, turning an activity result into a MapResult and testing whether content is supported.
 * Callers share one implementation through getInstance.
 */
package com.renrolin.android.geo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

public abstract class MapService {

	/**
	 * Set once by getInstance and shared by every caller after that; it is only read and written
	 * inside that synchronized method.
	 */
	private static MapService instance = null;

	/**
	 * Synchronized; creates the app's one implementation, LocationMapService, on first use.
	 */
	public synchronized static MapService getInstance() {
		if (instance == null) {
			instance = new LocationMapService();
		}
		return instance;
	}

	public abstract void startNavigation(final Context context, final String destinationTo);
	public abstract void setCallback(final MapCallback callback);
	public abstract void showLocation(final Activity activity, final String name,
			final GeoPoint location, final Float decimals);
	public abstract void initialize(final Application application, final boolean requestLocation);
	public abstract void init(final Application application);
	public abstract MapResult parseActivityResult(final int requestCode,
			final int resultCode, final Intent data);
	public abstract boolean isSupported(final String content);

}
