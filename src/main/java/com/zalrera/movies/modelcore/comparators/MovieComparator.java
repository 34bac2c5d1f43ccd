/*
 * Supplies a Comparator over movie ids that puts the more popular movie first, looking each id up
 * in the given MoviesResult. SortingHelper uses it for theater movie lists and the full movie
 * list.
 */
package com.zalrera.movies.modelcore.comparators;

import com.zalrera.movies.modelcore.Movie;
import com.zalrera.movies.modelcore.results.MoviesResult;

import java.util.Comparator;

public class MovieComparator {

	private MoviesResult mResult;
	private Comparator<String> movieComparator = new Comparator<String>() {

		@Override
		public int compare(String lhs, String rhs) {
			Movie movie1 = mResult.getMovies().get(lhs);
			Movie movie2 = mResult.getMovies().get(rhs);

			String title1 = movie1.getTitle();

			String title2 = movie2.getTitle();

			// Descending by popularity, so 8 sorts before 5. Equal popularity falls back to a
			// case-sensitive title comparison.
			if (movie1.getPopularity() > movie2.getPopularity()) {
				return -1;

			} else if (movie1.getPopularity() < movie2.getPopularity()) {
				return 1;

			} else {

				return title1.compareTo(title2);
			}
		}

	};

	public MovieComparator(MoviesResult result) {
		this.mResult = result;
	}

	public Comparator<String> getMovieComparator() {
		return movieComparator;
	}

}
