package com.renrolin.android.geo;

/**
 * Has no methods, so implementations are only passed along through MapService.setCallback.
 */
public interface MapCallback {
}
