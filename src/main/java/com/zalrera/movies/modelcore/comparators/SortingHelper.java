/*
 * Static helpers that reorder, in place, the id lists held by a MoviesResult, using the comparator
 * classes of this package. sortMovieResult runs three steps in order: movies within each theater
 * alphabetically, then theaters by favorite status and distance, then each theater's movies by
 * popularity. The remaining methods sort the flat movie list by popularity, release date or
 * rating, or sort each movie's showtime theaters by distance.
 */
package com.zalrera.movies.modelcore.comparators;

import android.content.Context;

import com.zalrera.movies.modelcore.Movie;
import com.zalrera.movies.modelcore.Theater;
import com.zalrera.movies.modelcore.results.MoviesResult;
import com.zalrera.movies.modelcore.search.MoviesFinder;
import com.zalrera.movies.utils.DataStore;

import java.util.Collections;
import java.util.List;

public class SortingHelper {

	/**
	 * The sorted result is stored back in the finder's results under its query offset, replacing
	 * the entry for that offset. A null result is skipped.
	 */
	public static void sortMovieResult(Context ctx, MoviesFinder finder) {
		MoviesResult result = finder.getResult(ctx);
		DataStore store = new DataStore(ctx);
		if (result != null) {
			sortMovieResult(result, store);
			finder.getResults().put(result.getQuery().getOffset(), result);
		}
	}

	/**
	 * The result must be non-null, because sortAlphaOrder reads its theater list without a check.
	 */
	public static void sortMovieResult(MoviesResult result, DataStore store) {
		sortAlphaOrder(result);
		sortTheaterDistance(result, store);
		sortTheatersMoviesPopularity(result);
	}

	/**
	 * Favorite theaters from the DataStore come first, and each group is ordered nearest first.
	 */
	public static void sortTheaterDistance(MoviesResult result, DataStore store) {
		if (result != null) {
			List<String> theatersList = result.getTheatersList();
			if (theatersList != null) {
				TheaterComparator comp = new TheaterComparator(result, store);
				Collections.sort(theatersList, comp.getTheaterComparator());
				result.setTheatersList(theatersList);
			}
		}
	}

	public static void sortTheatersMoviesPopularity(MoviesResult result) {
		if (result != null) {
			MovieComparator comp = new MovieComparator(result);
			if (result.getTheatersList() != null) {
				for (int i = 0; i < result.getTheatersList().size(); i++) {
					List<String> list = result.getTheater(i).getMovieList();
					Collections.sort(list, comp.getMovieComparator());
					result.getTheater(i).setMovieList(list);
				}
			}
		}
	}

	/**
	 * Unlike the rating and newest sorts, this one needs a non-null result.
	 */
	public static void sortMoviesPopularity(MoviesResult result) {
		MovieComparator comp = new MovieComparator(result);
		List<String> moviesList = result.getMoviesList();
		if (moviesList != null) {
			Collections.sort(moviesList, comp.getMovieComparator());
			result.setMoviesList(moviesList);
		}
	}

	public static void sortMoviesNewest(MoviesResult result) {
		if (result.getMoviesList() != null) {
			NewestComparator comp = new NewestComparator(result);
			List<String> moviesList = result.getMoviesList();
			Collections.sort(moviesList, comp.getNewestCom());
			result.setMoviesList(moviesList);
		}
	}

	public static void sortMoviesRating(MoviesResult result) {
		if (result.getMoviesList() != null) {
			RatingComparator comp = new RatingComparator(result);
			List<String> moviesList = result.getMoviesList();
			Collections.sort(moviesList, comp.getRatingCom());
			result.setMoviesList(moviesList);
		}
	}

	/**
	 * Sorts the showtime theaters of each movie by distance.
	 */
	public static void sortMoviesTheaterList(MoviesResult result) {
		// The result's movie list must be non-null, and every id must map to a movie with a
		// non-null showtimes list.
		MovieTheaterListComparator comp = new MovieTheaterListComparator(result);
		List<String> moviesList = result.getMoviesList();
		for (String m : moviesList) {
			Movie movie = result.getMovies().get(m);
			List<String> theaterList = movie.getShowtimesList();
			Collections.sort(theaterList, comp.getMovieTheaterListComparator());
			movie.setShowtimesList(theaterList);
			// The movie is put back under the same id after its list is replaced.
			result.getMovies().put(m, movie);
		}
	}

	/**
	 * Sorts the movies of each theater in alphabetical order.
	 */
	public static void sortAlphaOrder(MoviesResult result) {
		// The theater list must be non-null. Ids with no theater in the map are skipped.
		for (String theaterId : result.getTheatersList()) {
			Theater t = result.getTheaters().get(theaterId);
			if (t != null) {
				List<String> moviesList = t.getMovieList();
				AlphaComparator comp = new AlphaComparator(result);
				Collections.sort(moviesList, comp.getAlphaComparator());
				t.setMovieList(moviesList);
				result.getTheaters().put(theaterId, t);
			}
		}
	}

}
