/*
 * Supplies a Comparator over theater ids that orders them nearest first by the number leading each
 * theater's distance text. SortingHelper uses it to sort every movie's showtime theater list.
 */
package com.zalrera.movies.modelcore.comparators;

import android.text.TextUtils;

import com.zalrera.movies.modelcore.Theater;
import com.zalrera.movies.modelcore.results.MoviesResult;

import java.util.Comparator;

public class MovieTheaterListComparator {

	private MoviesResult mResult;
	private Comparator<String> movieTheaterList = new Comparator<String>() {

		@Override
		public int compare(String lhs, String rhs) {
			Theater t1 = mResult.getTheaters().get(lhs);
			Theater t2 = mResult.getTheaters().get(rhs);

			// A distance that is empty, or that fails to parse, stays 0, so such a theater sorts
			// ahead of every theater with a positive distance.
			double dis1 = 0, dis2 = 0;

			// Each distance is parsed on its own; one that fails to parse counts as 0.
			try {
				if (!TextUtils.isEmpty(t1.getPlacemark().getDistance())) {
					// Only the text before the first space is parsed, so "2.5 mi" gives 2.5.
					final String distance = t1.getPlacemark().getDistance().split(" ")[0];
					dis1 = Double.parseDouble(distance);
				}
			} catch (NumberFormatException e) {
			}

			try {
				if (!TextUtils.isEmpty(t2.getPlacemark().getDistance())) {
					final String distance = t2.getPlacemark().getDistance().split(" ")[0];
					dis2 = Double.parseDouble(distance);
				}
			} catch (NumberFormatException e) {
			}

			// Ascending order, and equal distances compare as 0 with no title tie-break.
			if (dis1 > dis2) {
				return 1;
			} else if (dis1 < dis2) {
				return -1;
			} else {
				return 0;
			}
		}
	};

	public MovieTheaterListComparator(MoviesResult result) {
		this.mResult = result;
	}

	public Comparator<String> getMovieTheaterListComparator() {
		return movieTheaterList;
	}
}
