package com.zalrera.movies.model.factory.vo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds one listing result, with movies, theatres and theatre-to-movie links each keyed by id
 * strings.
 */
public class MovieProxyItemVO {
	
	
	// A map of complete movies available
	public HashMap<String, MovieVO> mapMovies;
	
	
	// A map<key=IdTheatre, Value=IdMovie List>
	public HashMap<String, ArrayList<String>> mapTheaterMovies;
	
	
	// A map of unique theatres available
	public HashMap<String, TheatreVO> mapTheaters;
	
	
	public List<TheatreListVO> listTheatres;

}
