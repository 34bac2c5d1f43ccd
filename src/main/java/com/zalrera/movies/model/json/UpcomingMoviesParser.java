/*
 * Parses an upcoming-movies response. Each entry in results.movies becomes a MovieVO via VOFactory
 * and is kept twice: in response order in a list and by id in a map. Call parse before the
 * getters, since both collections are empty until then.
 */
package com.zalrera.movies.model.json;

import com.zalrera.movies.model.factory.VOFactory;
import com.zalrera.movies.model.factory.vo.MovieVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpcomingMoviesParser extends JSONParser {
	
	
	private List<MovieVO> listMovies;
	private HashMap<String, MovieVO> mapMovies;
	
	
	
	
	public UpcomingMoviesParser(String theResponse) throws JSONException {
		super(theResponse);
		
		this.listMovies = new ArrayList<MovieVO>();
		this.mapMovies = new HashMap<String, MovieVO>();
		
	}
	
	
	@Override
	public void parse() throws JSONException {
		
		VOFactory.clearFactory();
		
		JSONObject jResults = getJsonObject().getJSONObject("results");
		
		// Movies array 
		JSONArray movies = jResults.getJSONArray("movies");
		
		
		int moviesCount = movies.length();
		
		for (int counterMv = 0; counterMv < moviesCount; counterMv++) {
			
			JSONObject movie = movies.getJSONObject(counterMv);
			
			MovieVO theMoview = VOFactory.createMovie(movie, 1);
			
			// When two movies share an id, the map keeps only the last one while the list keeps
			// both.
			this.mapMovies.put(theMoview.id, theMoview);
			
			this.listMovies.add(theMoview);
			
		}
		
	}

	
	
	/**
	 * @return the upcomingList
	 */
	public List<MovieVO> getUpcomingList() {
		return listMovies;
	}

	
	
	/**
	 * @return the mapMovies
	 */
	public HashMap<String, MovieVO> getMapMovies() {
		return mapMovies;
	}
	
	
	

}
