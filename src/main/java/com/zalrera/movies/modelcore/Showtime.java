package com.zalrera.movies.modelcore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The showtimes of one movie at one theater. The list starts empty, so callers can add to it or
 * iterate over it without a null check.
 */
public class Showtime implements Serializable {

	private String theatreId;
	private List<MovieShowtime> showTimes = new ArrayList<MovieShowtime>();

	public void setTheatreId(String theatreId) {
		this.theatreId = theatreId;
	}

	public List<MovieShowtime> getShowTimes() {
		return showTimes;
	}

}
