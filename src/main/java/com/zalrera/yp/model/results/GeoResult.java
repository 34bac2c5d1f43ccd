/*
 * Holds the fields of one geo lookup answer, each with a setter, and keeps the GeoQuery that
 * produced it through YPResult's setQuery. The eighteen fields match GeoQuery's eighteen setters
 * by name and type. Every field except subAdministrativeArea also has a getter. No method derives
 * one field from another, so each value is exactly what was last set.
 */
package com.zalrera.yp.model.results;

import com.zalrera.movies.modelcore.results.YPResult;
import com.zalrera.yp.model.queries.GeoQuery;

/**
 * The placemark returned by a geo lookup. UserLocation(GeoResult) copies it into a location.
 */
public class GeoResult extends YPResult<GeoQuery>
{
	/**
	 * Every String field is null until its setter runs; nothing here trims or checks it.
	 */
	private String canonicalFor;
	private String address1;
	private String address2;
	private String thoroughfare;
	private String locality;
	private String subLocality;
	private String postalCode;
	private String subAdministrativeArea;
	private String administrativeArea;
	private String administrativeAreaCode;
	private String country;
	private String countryCode;
	private String where;
	private String ip;
	/**
	 * distance is a String while fineDistance is a double. They are set separately, and nothing
	 * here converts one into the other.
	 */
	private String distance;
	private double fineDistance;
	/**
	 * latitude and longitude read 0.0 until set. 0.0 is also a real coordinate, so this class
	 * alone cannot show whether they were set.
	 */
	private double latitude;
	private double longitude;

	/**
	 * This is the only constructor, so every result is built with its query. The query is stored
	 * before any field is set, and a null query is passed to setQuery as it is.
	 */
	public GeoResult(GeoQuery query)
	{
		super();
		setQuery(query);
	}

	public String getCanonicalFor()
	{
		return canonicalFor;
	}

	public void setCanonicalFor(String canonicalFor)
	{
		this.canonicalFor = canonicalFor;
	}

	public String getAddress1()
	{
		return address1;
	}

	public void setAddress1(String address1)
	{
		this.address1 = address1;
	}

	public String getAddress2()
	{
		return address2;
	}

	public void setAddress2(String address2)
	{
		this.address2 = address2;
	}

	public String getThoroughfare()
	{
		return thoroughfare;
	}

	public void setThoroughfare(String thoroughfare)
	{
		this.thoroughfare = thoroughfare;
	}

	public String getLocality()
	{
		return locality;
	}

	public void setLocality(String locality)
	{
		this.locality = locality;
	}

	public String getSubLocality()
	{
		return subLocality;
	}

	public void setSubLocality(String subLocality)
	{
		this.subLocality = subLocality;
	}

	public String getPostalCode()
	{
		return postalCode;
	}

	public void setPostalCode(String postalCode)
	{
		this.postalCode = postalCode;
	}

	public void setSubAdministrativeArea(String subAdministrativeArea)
	{
		this.subAdministrativeArea = subAdministrativeArea;
	}

	public String getAdministrativeArea()
	{
		return administrativeArea;
	}

	public void setAdministrativeArea(String administrativeArea)
	{
		this.administrativeArea = administrativeArea;
	}

	public String getAdministrativeAreaCode()
	{
		return administrativeAreaCode;
	}

	public void setAdministrativeAreaCode(String administrativeAreaCode)
	{
		this.administrativeAreaCode = administrativeAreaCode;
	}

	public String getCountry()
	{
		return country;
	}

	public void setCountry(String country)
	{
		this.country = country;
	}

	public String getCountryCode()
	{
		return countryCode;
	}

	public void setCountryCode(String countryCode)
	{
		this.countryCode = countryCode;
	}

	public String getWhere()
	{
		return where;
	}

	public void setWhere(String where)
	{
		this.where = where;
	}

	public String getIp()
	{
		return ip;
	}

	public void setIp(String ip)
	{
		this.ip = ip;
	}

	public String getDistance()
	{
		return distance;
	}

	public void setDistance(String distance)
	{
		this.distance = distance;
	}

	public double getFineDistance()
	{
		return fineDistance;
	}

	public void setFineDistance(double fineDistance)
	{
		this.fineDistance = fineDistance;
	}

	public double getLatitude()
	{
		return latitude;
	}

	/**
	 * Latitude is stored as given, with no range check, so a value outside -90 to 90 is kept
	 * unchanged.
	 */
	public void setLatitude(double latitude)
	{
		this.latitude = latitude;
	}

	public double getLongitude()
	{
		return longitude;
	}

	public void setLongitude(double longitude)
	{
		this.longitude = longitude;
	}
}
