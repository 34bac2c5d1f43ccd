/*
 * Latitude/longitude pair; both fields stay 0.0 until set.
 */
package com.zalrera.movies.model.factory.vo;

public class GeoPointVO {

	public double latitude;
	public double longitude;
	

}
