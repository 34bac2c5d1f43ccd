/*
 * Theatre location data. TheatreVO.createLightCopy takes address1 and distance from it, and uses
 * origin when coordinates are exactly 0.0, 0.0.
 */
package com.zalrera.movies.model.factory.vo;

public class PlacemarkVO {
	
	public GeoPointVO origin;
	public String distance;
	public GeoPointVO coordinates;
	public String address1;
	public String address2;
	public String locality;
	public String thoroughfare;
	public String administrativeArea;
	public String postalCode;
	public String countryCode;
	public String addressFull;
	
	

}
