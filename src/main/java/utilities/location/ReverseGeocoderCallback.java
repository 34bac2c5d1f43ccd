/*
 * A single-method listener that is handed a ReverseGeocoderResponse value.
 */
package utilities.location;

public interface ReverseGeocoderCallback {
	
	public void onReverseGeocoderResponse(ReverseGeocoderResponse response);

}
