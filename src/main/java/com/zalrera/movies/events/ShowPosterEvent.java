package com.zalrera.movies.events;

/**
 * Bus event asking the screen to show a movie poster full size.
 */
public class ShowPosterEvent {
	private String posterUrl;

	public String getPosterUrl() {
		return posterUrl;
	}

	public void setPosterUrl(String posterUrl) {
		this.posterUrl = posterUrl;
	}

}
