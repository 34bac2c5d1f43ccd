/*
 * Location fields of one listing, kept as raw strings while ListingsClient parses a reply.
 */
package com.zalrera.yp.model;

public class Placemark {
	
	public String distance;
	public String countryCode;
	public String locality;
	public String administrativeArea;
	public String postalCode;
	public String address2;
	public String latitude;
	public String longitude;
	public String thoroughfare;
	
}
