/*
 * Movie record with text details and showtimes keyed by theatre id. getShowTime looks up a theatre
 * without ever returning null.
 */
package com.zalrera.movies.model.factory.vo;

import java.util.HashMap;

public class MovieVO {

	public String id;
	public String name;
	public String tagline;
	public String plot;
	public String director;
	public String cast;
	public String trailer;
	public String length;
	public String releaseDate;
	public String rating;
	public String posters;
	public String overall;
	public String imdb;
	public String metaCritic;
	public String profile;
	public String genres;
	
	public String imdbId;

	public Integer releaseDateUnix;

	public Integer popularity;
	
	
	
	// A map of showTime objects with based on theatreId
	public HashMap<String, ShowtimeVO> showTimes;
	
	
	
	/**
	 * The map starts empty so getShowTime can query it straight away.
	 */
	public MovieVO() {
		
		this.showTimes = new HashMap<String, ShowtimeVO>();
		
	}
	
	
	
	
	public ShowtimeVO getShowTime(String theTheatreId) {
		
		if(showTimes.containsKey(theTheatreId)) {
			
			return showTimes.get(theTheatreId);
			
		}
		
		
		// An unknown theatre id gets a fresh, empty ShowtimeVO with a null theatreId that is not
		// stored in the map.
		return new ShowtimeVO();
	}
	
}
