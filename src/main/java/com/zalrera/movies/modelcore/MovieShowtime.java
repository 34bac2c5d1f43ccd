package com.zalrera.movies.modelcore;

import java.io.Serializable;

/**
 * One showtime of a movie at a theater. time is "HH:mm"; the ticket URL may be empty.
 */
public class MovieShowtime implements Serializable {

	private String time;
	private String ticketUrl;
	private String ticketProvider;

	// For Gson
	public MovieShowtime() {
	}

	public MovieShowtime(String time, String ticketUrl, String ticketProvider) {
		this.time = time;
		this.ticketUrl = ticketUrl;
		this.ticketProvider = ticketProvider;
	}

	public String getTime() {
		return time;
	}

	public String getTicketUrl() {
		return ticketUrl;
	}

}
