/*
 * Builds a geo lookup URL from a UserLocation that the query owns. Every setter forwards to that
 * object, and getUrlString reads it only when called, so all setters must run before the URL is
 * built. The URL is the endpoint, then the location parameters, then the stats parameters for the
 * given context.
 */
package com.zalrera.yp.model.queries;

import android.content.Context;

import com.zalrera.movies.modelcore.queries.YPQuery;
import com.zalrera.yp.Directory;
import com.zalrera.yp.model.enums.HitPoint;
import com.zalrera.yp.utils.UserLocation;
import com.zalrera.yp.utils.UserLocationTools;

/**
 * A geo lookup. The setters fill a UserLocation, which is sent as the usual location parameters
 * (only the non-empty ones), followed by the phone stats.
 */
public class GeoQuery extends YPQuery
{
	/**
	 * The field is final and created together with the query, so it is never null and the setters
	 * may be called in any order.
	 */
	private final UserLocation location = new UserLocation();

	@Override
	public String getUrlString(Context ctx)
	{
		// The order of concatenation fixes the order of parameters in the URL. Each call builds a
		// new string, so setter calls made between two calls show up in the second one.
		return HitPoint.GEO.getUrl() + UserLocationTools.getCurrentLocationParamString(location) + Directory.getStats(ctx).getUrlParams(ctx, true);
	}

	public void setCanonicalFor(String canonicalFor)
	{
		location.setCanonicalFor(canonicalFor);
	}

	public void setAddress1(String address1)
	{
		location.setAddress1(address1);
	}

	public void setAddress2(String address2)
	{
		location.setAddress2(address2);
	}

	public void setThoroughfare(String thoroughfare)
	{
		location.setThoroughfare(thoroughfare);
	}

	public void setLocality(String locality)
	{
		location.setLocality(locality);
	}

	public void setSubLocality(String subLocality)
	{
		location.setSubLocality(subLocality);
	}

	public void setPostalCode(String postalCode)
	{
		location.setPostalCode(postalCode);
	}

	public void setSubAdministrativeArea(String subAdministrativeArea)
	{
		location.setSubAdministrativeArea(subAdministrativeArea);
	}

	public void setAdministrativeArea(String administrativeArea)
	{
		location.setAdministrativeArea(administrativeArea);
	}

	public void setAdministrativeAreaCode(String administrativeAreaCode)
	{
		location.setAdministrativeAreaCode(administrativeAreaCode);
	}

	public void setCountry(String country)
	{
		location.setCountry(country);
	}

	public void setCountryCode(String countryCode)
	{
		location.setCountryCode(countryCode);
	}

	public void setWhere(String where)
	{
		location.setWhere(where);
	}

	public void setIp(String ip)
	{
		location.setIp(ip);
	}

	public void setDistance(String distance)
	{
		location.setDistance(distance);
	}

	/**
	 * fineDistance, latitude and longitude are passed on as doubles, while distance is a String;
	 * no conversion or range check happens here.
	 */
	public void setFineDistance(double fineDistance)
	{
		location.setFineDistance(fineDistance);
	}

	public void setLatitude(double latitude)
	{
		location.setLatitude(latitude);
	}

	public void setLongitude(double longitude)
	{
		location.setLongitude(longitude);
	}
}
