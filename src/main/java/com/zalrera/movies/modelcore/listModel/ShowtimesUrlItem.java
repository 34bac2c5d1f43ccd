/*
 * Mutable holder for a single showtimes URL string.
 */
package com.zalrera.movies.modelcore.listModel;

public class ShowtimesUrlItem {
	String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	
}
