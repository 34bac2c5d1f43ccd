/*
 * Holds one parsed address record: street, locality, administrative-area and country strings, a
 * distance as text and as a double, and two coordinate pairs. getPlacemark fills an existing
 * instance from a JSONObject whose keys are the public constants, reading coordinates and origin
 * from nested objects. Parsing never touches the ip and response fields, so they have to be set
 * through their setters. isValidLocation then checks the parsed coordinates for missing numbers.
 */
package utilities.location;

import java.io.Serializable;

import org.json.JSONObject;

import utilities.Utils;

public class Placemark implements Serializable {

	/**
	 * These are the top-level JSON keys that getPlacemark reads. LATITUDE and LONGITUDE below are
	 * looked up only inside the nested coordinates and origin objects.
	 */
	public static final String ADDRESS_1 = "address_1";
	public static final String ADDRESS_2 = "address_2";
	public static final String THOROUGHFARE = "thoroughfare";
	public static final String LOCALITY = "locality";
	public static final String SUB_LOCALITY = "sub_locality";
	public static final String POSTAL_CODE = "postal_code";
	public static final String ADMINISTRATIVE_AREA = "administrative_area";
	public static final String SUB_ADMINISTRATIVE_AREA = "sub_administrative_area";
	public static final String ADMINISTRATIVE_AREA_CODE = "administrative_area_code";
	public static final String COUNTRY = "country";
	public static final String COUNTRY_CODE = "country_code";
	public static final String COORDINATES = "coordinates";
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	public static final String ORIGIN = "origin";
	public static final String WHERE = "where";
	/**
	 * DISTANCE is read as a string and FINE_DISTANCE as a double, so both forms of the distance
	 * can sit on one record.
	 */
	public static final String DISTANCE = "distance";
	public static final String FINE_DISTANCE = "fine_distance";

	private String address1;
	private String address2;
	private String thoroughfare;
	private String locality;
	private String subLocality;
	private String postalCode;
	private String administrativeArea;
	private String subAdimistrativeArea;
	private String aaCode;
	private String country;
	private String countryCode;
	private LatLng coordinates;
	private LatLng origin;
	private String where;
	/**
	 * This field is not part of the JSON mapping, and only setIp writes it.
	 */
	private String ip;
	private String distance;
	/**
	 * After getPlacemark this holds NaN when the key is absent or not numeric, because
	 * JSONObject.optDouble defaults to NaN.
	 */
	private double fineDistance;
	/**
	 * Only setResponse assigns this outcome tag.
	 */
	private ReverseGeocoderResponse response;

	@Override
	public String toString() {
		// Lists every field except fineDistance.
		return "Placemark [address1=" + address1 + ", address2=" + address2 + ", thoroughfare=" + thoroughfare
				+ ", locality=" + locality + ", subLocality=" + subLocality + ", postalCode=" + postalCode
				+ ", administrativeArea=" + administrativeArea + ", subAdimistrativeArea=" + subAdimistrativeArea
				+ ", aaCode=" + aaCode + ", country=" + country + ", countryCode=" + countryCode + ", coordinates="
				+ coordinates + ", origin=" + origin + ", where=" + where + ", ip=" + ip + ", distance=" + distance
				+ ", response=" + response + "]";
	}

	/**
	 * Populates this instance in place and returns it, so the call can be chained after
	 * construction. Every string field is overwritten with whatever Utils.optString yields for its
	 * key. Coordinates and origin are replaced only when their nested object is present, so a
	 * reused instance keeps its earlier pairs otherwise.
	 */
	public Placemark getPlacemark(JSONObject json) {

		setAddress1(Utils.optString(json, ADDRESS_1));
		setAddress2(Utils.optString(json, ADDRESS_2));
		setThoroughfare(Utils.optString(json, THOROUGHFARE));

		setLocality(Utils.optString(json, LOCALITY));
		setSubLocality(Utils.optString(json, SUB_LOCALITY));

		setPostalCode(Utils.optString(json, POSTAL_CODE));

		setSubAdimistrativeArea(Utils.optString(json, SUB_ADMINISTRATIVE_AREA));
		setAdministrativeArea(Utils.optString(json, ADMINISTRATIVE_AREA));
		setAaCode(Utils.optString(json, ADMINISTRATIVE_AREA_CODE));

		setCountry(Utils.optString(json, COUNTRY));
		setCountryCode(Utils.optString(json, COUNTRY_CODE));

		setWhere(Utils.optString(json, WHERE));
		setDistance(Utils.optString(json, DISTANCE));
		setFineDistance(json.optDouble(FINE_DISTANCE));
		
		// Each nested object yields a fresh LatLng, and a missing latitude or longitude inside it
		// becomes NaN. For example, {"coordinates":{"latitude":12.5}} gives lat 12.5 and lng NaN.
		JSONObject coord = json.optJSONObject(COORDINATES);
		if (coord != null) {
			LatLng ll = new LatLng();
			ll.setLat(coord.optDouble(LATITUDE));
			ll.setLng(coord.optDouble(LONGITUDE));
			setCoordinates(ll);
		}

		JSONObject origin = json.optJSONObject(ORIGIN);
		if (origin != null) {
			LatLng ll = new LatLng();
			ll.setLat(origin.optDouble(LATITUDE));
			ll.setLng(origin.optDouble(LONGITUDE));
			setOrigin(ll);
		}
		return this;
	}

	/**
	 * Expects coordinates to be set, which getPlacemark does only when the JSON has a coordinates
	 * object. Returns true only when both latitude and longitude are real numbers.
	 */
	public boolean isValidLocation() {
		// Double.compare treats NaN as equal to NaN, so 0 means the value is missing
		int valiLat = Double.compare(getCoordinates().getLat(), Double.NaN);
		int validlng = Double.compare(getCoordinates().getLng(), Double.NaN);
		// Either value being NaN makes the location invalid. With the example above, lng compares
		// equal to NaN, validlng is 0 and the result is false. Zero itself counts as valid, since
		// Double.compare(0.0, NaN) is negative.
		return ((valiLat == 0) || (validlng == 0)) ? false : true;
	}

	public String getAddress1() {
		return address1;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public String getAddress2() {
		return address2;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public String getThoroughfare() {
		return thoroughfare;
	}

	public void setThoroughfare(String thoroughfare) {
		this.thoroughfare = thoroughfare;
	}

	public String getLocality() {
		return locality;
	}

	public void setLocality(String locality) {
		this.locality = locality;
	}

	public String getSubLocality() {
		return subLocality;
	}

	public void setSubLocality(String subLocality) {
		this.subLocality = subLocality;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getAdministrativeArea() {
		return administrativeArea;
	}

	public void setAdministrativeArea(String administrativeArea) {
		this.administrativeArea = administrativeArea;
	}

	public String getSubAdimistrativeArea() {
		return subAdimistrativeArea;
	}

	public void setSubAdimistrativeArea(String subAdimistrativeArea) {
		this.subAdimistrativeArea = subAdimistrativeArea;
	}

	public String getAaCode() {
		return aaCode;
	}

	public void setAaCode(String aaCode) {
		this.aaCode = aaCode;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getWhere() {
		return where;
	}

	public void setWhere(String where) {
		this.where = where;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public LatLng getCoordinates() {
		return coordinates;
	}

	public void setCoordinates(LatLng coordinates) {
		this.coordinates = coordinates;
	}

	public LatLng getOrigin() {
		return origin;
	}

	public void setOrigin(LatLng origin) {
		this.origin = origin;
	}

	public ReverseGeocoderResponse getResponse() {
		return response;
	}

	public void setResponse(ReverseGeocoderResponse response) {
		this.response = response;
	}

	public double getFineDistance() {
		return fineDistance;
	}

	public void setFineDistance(double fineDistance) {
		this.fineDistance = fineDistance;
	}
}
