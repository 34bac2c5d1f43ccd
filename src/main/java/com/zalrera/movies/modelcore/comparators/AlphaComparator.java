/*
 * Supplies a Comparator over movie ids that orders them by the title of the matching Movie in the
 * given MoviesResult. SortingHelper uses it to sort each theater's movie list.
 */
package com.zalrera.movies.modelcore.comparators;

import android.text.TextUtils;

import com.zalrera.movies.modelcore.Movie;
import com.zalrera.movies.modelcore.results.MoviesResult;

import java.util.Comparator;

public class AlphaComparator {

	private MoviesResult mResult;
	/**
	 * Empty or null titles sort first, and two empty titles are equal. Otherwise String.compareTo
	 * is case-sensitive, so "Zoo" sorts before "apple". Every id must map to a movie in the
	 * result.
	 */
	private Comparator<String> alphaComparator = new Comparator<String>() {

		@Override
		public int compare(String lhs, String rhs) {
			Movie movie1 = mResult.getMovies().get(lhs);
			Movie movie2 = mResult.getMovies().get(rhs);

			String title1 = movie1.getTitle();

			String title2 = movie2.getTitle();

			if (TextUtils.isEmpty(title1))
				return TextUtils.isEmpty(title2) ? 0 : -1;
			if (TextUtils.isEmpty(title2))
				return 1;

			return title1.compareTo(title2);
		}
	};

	public AlphaComparator(MoviesResult mResult) {
		super();
		this.mResult = mResult;
	}

	public Comparator<String> getAlphaComparator() {
		return alphaComparator;
	}

}
