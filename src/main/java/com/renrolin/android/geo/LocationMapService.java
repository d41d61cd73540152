/*
 * Implements the map service with the platform LocationManager and geo: intents. initialize clears
 * readiness, drops earlier updates and either marks the service ready at once or waits for one
 * location update, after which onLocationChanged unregisters and signals ready. setCallback may
 * come before or after readiness: a waiting callback is called from onReady, a late one
 * immediately. Showing a place and navigating both start a VIEW intent.
 */
package com.renrolin.android.geo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.renrolin.android.util.AppUtil;

import java.util.List;

/**
 * The map service on Android's own parts: the place "here" comes from the LocationManager, and a
 * place is shown, or navigated to, through a geo: VIEW intent that a map application handles.
 */
class LocationMapService extends MapService implements LocationListener {

	private LocationManager manager = null;
	private MapCallback callback = null;
	private boolean ready = false;

	@Override
	public void init(final Application application) {
		manager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * true asks for the place "here": a last known location makes the service ready at once,
	 * otherwise the first update from an enabled provider does. Without an enabled provider or
	 * the permission, the service is ready without a place. false stops the updates.
	 */
	@Override
	public void initialize(final Application application, final boolean internetEnabled) {
		init(application);
		// Cleared first so a callback set during this call is not answered from an earlier
		// readiness.
		ready = false;
		try {
			// Drops any registration from an earlier call, so at most one update request of this
			// listener is active.
			manager.removeUpdates(this);
			if (internetEnabled) {
				List<String> providers = manager.getProviders(true);
				for (String provider : providers) {
					// Only whether a fix exists matters; the location itself is not kept.
					if (manager.getLastKnownLocation(provider) != null) {
						onReady();
						return;
					}
				}
				if (!providers.isEmpty()) {
					// Only the first enabled provider is asked, on the main looper so
					// onLocationChanged runs on the main thread, with 0 ms and 0 m so the first
					// fix is delivered as soon as it comes.
					manager.requestLocationUpdates(providers.get(0), 0, 0, this, Looper.getMainLooper());
					return;
				}
			} else {
				// Disabled: the callback is dropped and ready stays false, so nothing is signalled
				// until the next initialize.
				callback = null;
				return;
			}
		} catch (SecurityException e) {
			AppUtil.logException(e);
		}
		// Reached with no enabled provider or after a SecurityException, so callers are not left
		// waiting.
		onReady();
	}

	private void onReady() {
		ready = true;
		if (callback != null) {
			callback.onReady();
		}
	}

	@Override
	public void setCallback(final MapCallback callback) {
		this.callback = callback;
		if (ready) {
			callback.onReady();
		}
	}

	@Override
	public void onLocationChanged(final Location location) {
		// One fix is enough; further updates are stopped.
		manager.removeUpdates(this);
		onReady();
	}

	@Override
	public void onStatusChanged(final String provider, final int status, final Bundle extras) {
	}

	@Override
	public void onProviderEnabled(final String provider) {
	}

	@Override
	public void onProviderDisabled(final String provider) {
	}

	@Override
	public void showLocation(final Activity activity, final String name,
			final GeoPoint location, final Float decimals) {
		// Latitude 1.5, longitude 2.5 and name A B open geo:1.5,2.5?q=1.5,2.5(A%20B).
		String point = location.getLatitude() + "," + location.getLongitude();
		AppUtil.openUrl(activity, "geo:" + point + "?q=" + point + "(" + Uri.encode(name) + ")");
	}

	@Override
	public void startNavigation(final Context context, final String destinationTo) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(destinationTo)));
	}

	/** geo: links go to a map application. */
	@Override
	public boolean isSupported(final String content) {
		// Case is ignored, so GEO: also matches; null is not supported.
		return content != null && content.toLowerCase().startsWith("geo:");
	}

	/** A geo: view returns no pick, so no result is a map result. */
	@Override
	public MapResult parseActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		return null;
	}
}
