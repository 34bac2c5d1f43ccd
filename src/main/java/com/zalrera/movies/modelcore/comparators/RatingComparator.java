/*
 * Supplies a Comparator over movie ids that puts the higher-rated movie first, looking each id up
 * in the given MoviesResult. SortingHelper.sortMoviesRating sorts the movie list with it.
 */
package com.zalrera.movies.modelcore.comparators;

import com.zalrera.movies.modelcore.Movie;
import com.zalrera.movies.modelcore.MovieRating;
import com.zalrera.movies.modelcore.results.MoviesResult;

import java.util.Comparator;

public class RatingComparator {

	private MoviesResult mResult;
	private Comparator<String> ratingCom = new Comparator<String>() {

		@Override
		public int compare(String lhs, String rhs) {
			Movie movie1 = mResult.getMovies().get(lhs);
			Movie movie2 = mResult.getMovies().get(rhs);

			MovieRating r1 = movie1.getAverage(), r2 = movie2.getAverage();

			String title1 = movie1.getTitle();

			String title2 = movie2.getTitle();

			// The average rating is compared only when both movies have one. If either lacks it,
			// both movies are compared by stars instead, so a rated movie can sort below an
			// unrated movie that has more stars.
			if (r1 != null && r2 != null) {
				if (r1.getRating() > r2.getRating()) {
					return -1;

				} else if (r1.getRating() < r2.getRating()) {
					return 1;

				} else {

					// Ties at either level fall back to a case-sensitive title comparison.
					return title1.compareTo(title2);
				}
			} else { // sort by user movies stars, if there were no review

				if (movie1.getStars() > movie2.getStars()) {
					return -1;

				} else if (movie1.getStars() < movie2.getStars()) {
					return 1;

				} else {
					return title1.compareTo(title2);
				}
			}
		}
	};

	public RatingComparator(MoviesResult result) {
		this.mResult = result;
	}

	public Comparator<String> getRatingCom() {
		return ratingCom;
	}
}
