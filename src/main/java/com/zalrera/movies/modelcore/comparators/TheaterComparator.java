/*
 * Supplies a Comparator over theater ids for the main theater list. Theaters the DataStore marks
 * as favorites sort first, and the rest are ordered by the number before the first space of their
 * distance text, nearest first. SortingHelper.sortTheaterDistance uses it.
 */
package com.zalrera.movies.modelcore.comparators;

import com.zalrera.movies.modelcore.Theater;
import com.zalrera.movies.modelcore.results.MoviesResult;
import com.zalrera.movies.utils.DataStore;

import java.util.Comparator;

public class TheaterComparator {

	private MoviesResult mResult;
	private DataStore mStore;
	private Comparator<String> theaterComparator = new Comparator<String>() {

		@Override
		public int compare(String lhs, String rhs) {

			Theater theater1 = mResult.getTheaters().get(lhs);
			Theater theater2 = mResult.getTheaters().get(rhs);

			// A favorite theater always sorts ahead of a non-favorite one, so a favorite 5 km away
			// comes before a non-favorite 1 km away. Two favorites, or two non-favorites, are
			// ordered by distance.
			boolean book1 = mStore.isFavorite(theater1.getId());
			boolean book2 = mStore.isFavorite(theater2.getId());

			// Check if either is bookmarked.
			if (book1 && !book2) {
				return -1;
			} else if (book2 && !book1) {
				return 1;
			}

			// "3.2 km" parses to 3.2. Text with no space makes substring throw, and any exception
			// leaves the distance at 0, so that theater sorts ahead within its group.
			float dist1 = 0;
			try {
				dist1 = Float.parseFloat(theater1.getPlacemark().getDistance()
						.substring(0, theater1.getPlacemark().getDistance().indexOf(" ")));
			} catch (Exception e) {
			}

			float dist2 = 0;
			try {
				dist2 = Float.parseFloat(theater2.getPlacemark().getDistance()
						.substring(0, theater2.getPlacemark().getDistance().indexOf(" ")));
			} catch (Exception e) {
			}

			// Float.compare gives ascending distance, with no title tie-break.
			return Float.compare(dist1, dist2);
		}
	};

	public TheaterComparator(MoviesResult result, DataStore store) {
		super();
		this.mResult = result;
		this.mStore = store;
	}

	public Comparator<String> getTheaterComparator() {
		return theaterComparator;
	}

}
