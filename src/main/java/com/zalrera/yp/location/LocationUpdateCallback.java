/*
 * Receives the outcome of each reverse-geocoding attempt from the location service.
 */
package com.zalrera.yp.location;

public interface LocationUpdateCallback {
	public void onLocationUpdate(ReverseGeocoderResponse response);
}
