/*
 * One argument-free callback for changes to theatre favourites.
 */
package com.zalrera.movies.interfaces;

public interface OnFavouritesListener {
	void onTheatreFavsChange();
}
