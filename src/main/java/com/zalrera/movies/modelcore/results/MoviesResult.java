package com.zalrera.movies.modelcore.results;

import com.zalrera.movies.modelcore.Movie;
import com.zalrera.movies.modelcore.Theater;
import com.zalrera.movies.modelcore.queries.MoviesQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Movies and theaters are kept in maps keyed by id, with the display order in the matching id
 * lists. All collections start empty. Saved and restored with Gson by MoviesStorage.
 */
public class MoviesResult extends YPResult<MoviesQuery> {

	private Map<String, Movie> movies = new HashMap<String, Movie>();
	private List<String> moviesList = new ArrayList<String>();
	private Map<String, Theater> theaters = new HashMap<String, Theater>();
	private List<String> theatersList = new ArrayList<String>();
	private Movie profileMovie;
	private List<Movie> upcomingMovies = new ArrayList<Movie>();

	public Map<String, Movie> getMovies() {
		return movies;
	}

	public List<String> getMoviesList() {
		return moviesList;
	}

	public void setMoviesList(List<String> moviesList) {
		this.moviesList = moviesList;
	}

	/**
	 * The movie at the given position of the movies list, or null when there is none.
	 */
	public Movie getMovie(int position) {
		if (position < 0 || position >= moviesList.size()) {
			return null;
		}
		return movies.get(moviesList.get(position));
	}

	public Map<String, Theater> getTheaters() {
		return theaters;
	}

	public void setTheaters(Map<String, Theater> theaters) {
		this.theaters = theaters;
	}

	public List<String> getTheatersList() {
		return theatersList;
	}

	public void setTheatersList(List<String> theatersList) {
		this.theatersList = theatersList;
	}

	/**
	 * The theater at the given position of the theaters list. The position must be in range.
	 */
	public Theater getTheater(int position) {
		return theaters.get(theatersList.get(position));
	}

	public Movie getProfileMovie() {
		return profileMovie;
	}

	public void setProfileMovie(Movie profileMovie) {
		this.profileMovie = profileMovie;
	}

	public List<Movie> getUpcomingMovies() {
		return upcomingMovies;
	}

}
