package com.renrolin.android.geo;

/**
 * Told by MapService, after initialize, once the place "here" is known or cannot be had.
 */
public interface MapCallback {
	void onReady();
}
