/*
 * Single-method callback through which a reverse-geocoding response is delivered.
 */
package utilities.location;

public interface LocationUpdateCallback {
	public void onLocationUpdate(ReverseGeocoderResponse response);
}
