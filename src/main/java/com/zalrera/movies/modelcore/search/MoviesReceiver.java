/*
 * Receives completed movie searches for MoviesFinder: a good result is filed under its query's
 * offset, sorted, saved to storage, and becomes the current day; any other result is filed under
 * offset 0 so it is what gets shown. The finder, context and bus must be set first, as
 * MoviesFinder.call does, then it clears the searching flag and posts.
 */
package com.zalrera.movies.modelcore.search;

import android.content.Context;

import com.zalrera.movies.interfaces.IYPResponse;
import com.zalrera.movies.modelcore.comparators.SortingHelper;
import com.zalrera.movies.modelcore.enums.ResponseType;
import com.zalrera.movies.modelcore.queries.MoviesQuery;
import com.zalrera.movies.modelcore.results.MoviesResult;
import com.squareup.otto.Bus;

public class MoviesReceiver implements IYPResponse<MoviesQuery, MoviesResult> {

	private MoviesFinder finder;
	private Context ctx;
	private Bus bus;
	
	@Override
	public void onReceived(MoviesResult result) {
		if(result.getResponseType() == ResponseType.GOOD_TO_GO) {
			// getOffset unboxes the query offset, so a good result must come from a query with a
			// set offset.
			finder.setCurrentOffset(result.getQuery().getOffset());
			finder.getResults().put(result.getQuery().getOffset(), result);
			// Sorting runs on the finder after the put, so it can reach the new result; storage
			// then saves whatever the result holds after sorting.
			SortingHelper.sortMovieResult(ctx, finder);
			MoviesStorage.saveMovieResult(ctx, result, result.getQuery().getOffset());
		} else {
			finder.setCurrentOffset(0);
			finder.getResults().put(0, result);
		}
		finder.setSearching(false);
		// Posts what the finder returns for the current offset, not necessarily the raw argument.
		bus.post(finder.getResult(ctx));
	}

	public MoviesFinder getFinder() {
		return finder;
	}

	public void setFinder(MoviesFinder finder) {
		this.finder = finder;
	}

	public Context getCtx() {
		return ctx;
	}

	public void setCtx(Context ctx) {
		this.ctx = ctx;
	}

	public Bus getBus() {
		return bus;
	}

	public void setBus(Bus bus) {
		this.bus = bus;
	}
	
}
