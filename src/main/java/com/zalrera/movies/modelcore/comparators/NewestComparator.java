/*
 * Supplies a Comparator over movie ids that puts the latest release date first, looking each id up
 * in the given MoviesResult. SortingHelper.sortMoviesNewest sorts the movie list with it.
 */
package com.zalrera.movies.modelcore.comparators;

import com.zalrera.movies.modelcore.Movie;
import com.zalrera.movies.modelcore.results.MoviesResult;

import java.util.Comparator;

public class NewestComparator {

	private MoviesResult mResult;
	private Comparator<String> newestCom = new Comparator<String>() {

		@Override
		public int compare(String lhs, String rhs) {
			Movie movie1 = mResult.getMovies().get(lhs);
			Movie movie2 = mResult.getMovies().get(rhs);

			String title1 = movie1.getTitle();

			String title2 = movie2.getTitle();

			// Descending by release timestamp, so a larger value comes first. Equal timestamps
			// fall back to a case-sensitive title comparison.
			if (movie1.getReleaseDateUnix() > movie2.getReleaseDateUnix()) {
				return -1;

			} else if (movie1.getReleaseDateUnix() < movie2.getReleaseDateUnix()) {
				return 1;

			} else {

				return title1.compareTo(title2);
			}
		}
	};

	public NewestComparator(MoviesResult result) {
		this.mResult = result;
	}

	public Comparator<String> getNewestCom() {
		return newestCom;
	}

}
