package com.zalrera.movies.events;

/**
 * Bus event asking the screen to open a movie's profile page on a ratings site.
 */
public class ShowMovieProfileEvent {
	private String profileUrl;

	public String getProfileUrl() {
		return profileUrl;
	}

	public void setProfileUrl(String profileUrl) {
		this.profileUrl = profileUrl;
	}

}
