/*
 * Receives HeaderController events: a new date with its day offset, and button clicks.
 */
package com.zalrera.movies.interfaces;

public interface OnHeaderListener {

	void onDateChanged(String date, int cursor);
	void onInfoButtonClicked(int viewId);
	void onLocationButtonClicked(int viewId);
	
}
