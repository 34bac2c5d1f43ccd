package com.zalrera.movies.model.factory.vo;

import java.util.HashMap;
import java.util.List;

/**
 * Upcoming movies kept two ways: mapMovies for lookup by key, listMovies in list order.
 */
public class UpcomingMoviesVO {

	
	
	// A map of complete movies available
	public HashMap<String, MovieVO> mapMovies;
	
	
	
	public List<MovieVO> listMovies;
	
}
