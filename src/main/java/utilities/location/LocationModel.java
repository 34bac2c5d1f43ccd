/*
 * Holds the place details for one coordinate pair, each filled through its own setter, with no
 * checks on the values.
 */
package utilities.location;

/**
 * Result of ZalreraGeocodeTask: the place found for one latitude/longitude pair.
 */
public class LocationModel {

	private String adminArea;
	/**
	 * Stays 0.0 until set, like longitude; 0.0 is itself a valid coordinate.
	 */
	private double latitude;
	private double longitude;
	private String country;
	private String locality;
	private String postalCode;
	/**
	 * Null until setResponseCode is called.
	 */
	private ReverseGeocoderResponse responseCode;

	public void setAdminArea(String adminArea) {
		this.adminArea = adminArea;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setLocality(String locality) {
		this.locality = locality;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public void setResponseCode(ReverseGeocoderResponse responseCode) {
		this.responseCode = responseCode;
	}
}
