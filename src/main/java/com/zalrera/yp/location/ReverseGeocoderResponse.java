package com.zalrera.yp.location;

/**
 * Defines the ways in which the {@link ReverseGeocoder} can return a Region value.
 * 
 * REVERSE_GEOCODED_FROM_PHONE indicates that the geocoder was able to get a region from the built-in Geocoder class.
 * REVERSE_GEOCODED_FROM_API indicates that the geocoder was NOT able to get a region from the built-in Geocoder class,
 * but was able to get one from the API call.
 * REVERSE_GEOCODING_FAILED indicates that no region could be retrieved because there is no data connection.
 * REVERSE_GEOCODING_FAILED_WITH_ERROR indicates that an error occurred while retrieving the region.
 */
public enum ReverseGeocoderResponse {
	REVERSE_GEOCODED_FROM_PHONE, REVERSE_GEOCODED_FROM_API,
	REVERSE_GEOCODING_FAILED, REVERSE_GEOCODING_FAILED_WITH_ERROR, REVERSE_GEOCODED_FROM_LAST_KNOW_LOCATION
}
