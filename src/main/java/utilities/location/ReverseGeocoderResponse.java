/*
 * Lists the reverse-geocoding outcome values, one of which a Placemark can store in its response
 * field.
 */
package utilities.location;

public enum ReverseGeocoderResponse {

	REVERSE_GEOCODED_FROM_PHONE, REVERSE_GEOCODED_FROM_API, REVERSE_GEOCODING_FAILED, REVERSE_GEOCODING_FAILED_WITH_ERROR, REVERSE_GEOCODED_FROM_LAST_KNOW_LOCATION, REVERSE_GEOCODED_FAILED_GPS_NOT_ON;

}
