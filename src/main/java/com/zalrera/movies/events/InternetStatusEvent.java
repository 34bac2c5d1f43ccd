/*
 * Holds one flag saying whether internet access is available, read and written through accessors.
 */
package com.zalrera.movies.events;

public class InternetStatusEvent {
	private boolean hasInternet;

	public boolean isHasInternet() {
		return hasInternet;
	}

	public void setHasInternet(boolean hasInternet) {
		this.hasInternet = hasInternet;
	}
	
	
}
