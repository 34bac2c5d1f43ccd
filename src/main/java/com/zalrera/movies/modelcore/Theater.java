/*
 * Holds a theater's ids, name, phone numbers, location and the ids of the movies it shows, as
 * plain Serializable fields.
 */
package com.zalrera.movies.modelcore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import utilities.location.Placemark;

/**
 * A theater of a movies result. movieList holds the ids of the movies it shows; it starts empty.
 */
public class Theater implements Serializable {

	private String id;
	private String fanid;
	private String tmsid;
	private String name;
	private String phoneNumber;
	private String prettyPhone;
	private Placemark placemark;
	/**
	 * Each entry is a key into MoviesResult's movies map, the same value as that Movie's id.
	 */
	private List<String> movieList = new ArrayList<String>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setFanid(String fanid) {
		this.fanid = fanid;
	}

	public void setTmsid(String tmsid) {
		this.tmsid = tmsid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setPrettyPhone(String prettyPhone) {
		this.prettyPhone = prettyPhone;
	}

	public Placemark getPlacemark() {
		return placemark;
	}

	public void setPlacemark(Placemark placemark) {
		this.placemark = placemark;
	}

	public List<String> getMovieList() {
		return movieList;
	}

	/**
	 * Replaces the list outright; passing null makes getMovieList return null instead of the empty
	 * default.
	 */
	public void setMovieList(List<String> movieList) {
		this.movieList = movieList;
	}

}
