package com.zalrera.yp.location;

/**
 * Used in the {@link ReverseGeocoder} in order to get a response from the background task
 */
public interface ReverseGeocoderCallback {

	/**
	 * @param response - {@link ReverseGeocoderResponse} returned from {@link ReverseGeocoder} async task
	 */
	public void onReverseGeocoderResponse(ReverseGeocoderResponse response);
}
