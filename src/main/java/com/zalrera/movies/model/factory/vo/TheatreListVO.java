/*
 * Compact theatre row built by TheatreVO.createLightCopy for list display.
 */
package com.zalrera.movies.model.factory.vo;

public class TheatreListVO {

	public String id;
	public String title;
	public String address;
	public String distance;
	public boolean isFavourite;
	public GeoPointVO point;
	
	
	

}
