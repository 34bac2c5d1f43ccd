/*
 * Starts movie, upcoming and user searches and keeps per-day movie results keyed by day offset.
 * Only call routes its result through a MoviesReceiver, which stores it in mResults, moves
 * currentOffset, persists it and then posts it; the other two searches post raw results straight
 * to the bus and leave this object untouched. getResult reads memory first and falls back to
 * MoviesStorage files. isSearching is set by call and cleared by the receiver.
 */
package com.zalrera.movies.modelcore.search;

import android.content.Context;
import android.util.SparseArray;

import com.zalrera.movies.modelcore.client.MoviesClient;
import com.zalrera.movies.modelcore.client.UpcomingClient;
import com.zalrera.movies.modelcore.client.UserClient;
import com.zalrera.movies.modelcore.queries.MoviesQuery;
import com.zalrera.movies.modelcore.results.MoviesResult;
import com.zalrera.yp.model.queries.UserQuery;
import com.zalrera.yp.model.results.UserResult;
import com.squareup.otto.Bus;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import utilities.log.Dlog;

public class MoviesFinder {

	/**
	 * Matches the six stored files MoviesStorage keeps, offsets 0 to 5.
	 */
	public static final int TOP_OFFSET = 6;
	private SparseArray<MoviesResult> mResults = new SparseArray<MoviesResult>();
	private int currentOffset;
	private MoviesResult upcomingResult;
	private boolean isSearching;
	private MoviesReceiver receiver;
	
	public MoviesFinder() {
		
	}
	
	public void call(Context ctx, MoviesQuery query, Bus bus) {
		isSearching = true;
		// A new receiver per call binds this finder, context and bus; the bus goes to the
		// receiver, not to the search, so listeners see the stored result only after it is filed.
		receiver = new MoviesReceiver();
		receiver.setFinder(this);
		receiver.setCtx(ctx);
		receiver.setBus(bus);
		YPSearch<MoviesQuery, MoviesResult> search = new YPSearch<MoviesQuery, MoviesResult>(ctx, receiver, null);
		search.setClient(new MoviesClient());
		search.execute(query);
	}
	
	public void callUpcoming(Context ctx, MoviesQuery query, Bus bus) {
		YPSearch<MoviesQuery, MoviesResult> search = new YPSearch<MoviesQuery, MoviesResult>(ctx, null, bus);
		search.setClient(new UpcomingClient());
		search.execute(query);
	}

	public void callUsers(Context ctx, UserQuery query, Bus bus) {
		YPSearch<UserQuery, UserResult> search = new YPSearch<UserQuery, UserResult>(ctx, null, bus);
		search.setClient(new UserClient());
		search.execute(query);
	}
	
	/**
	 * Resets memory, the current day and the cached files together so stale days cannot be read
	 * back.
	 */
	public void clearInfo(Context ctx) {
		mResults = new SparseArray<MoviesResult>();
		currentOffset = 0;
		MoviesStorage.clearAllFiles(ctx);
	}
	
	public SparseArray<MoviesResult> getResults() {
		return mResults;
	}

	public void setResults(SparseArray<MoviesResult> mResults) {
		this.mResults = mResults;
	}

	public int getCurrentOffset() {
		return currentOffset;
	}

	public void setCurrentOffset(int currentOffset) {
		this.currentOffset = currentOffset;
	}
	
	public void alterOffset(int alter) {
		currentOffset += alter;
	}
	
	public MoviesResult getResult(Context ctx) {
		MoviesResult result = mResults.get(currentOffset);
		if(result == null) {
			// The file fallback only finds offsets 0 to 5; any other missing offset returns null.
			result = MoviesStorage.getStoredMovieResult(ctx, currentOffset);
		}
		return result;
	}

	public MoviesResult getResult(Context ctx, int offset) {
		// Moves the current offset as a side effect, so later calls without an offset use it.
		setCurrentOffset(offset);
		return getResult(ctx);
	}
	
	public String getCurrentOffsetDate() {
		Calendar c = Calendar.getInstance(); 
		// Calendar is lenient by default, so overflow rolls into the next year: December 30 plus
		// offset 3 gives January 2; the pattern yields text like "Friday 01/02".
		c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) + currentOffset);
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE MM/dd");
		Dlog.d("CalendarStuff", "dayOfWeek = " + c.get(Calendar.DAY_OF_WEEK) + " " + currentOffset);
		return sdf.format(c.getTime()); 
	}

	public MoviesResult getUpcomingResult() {
		return upcomingResult;
	}

	public void setUpcomingResult(MoviesResult upcomingResult) {
		this.upcomingResult = upcomingResult;
	}

	public boolean isSearching() {
		return isSearching;
	}

	public void setSearching(boolean isSearching) {
		this.isSearching = isSearching;
	}
	
	
}
