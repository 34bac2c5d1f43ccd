/*
 * A single no-argument callback, named for a change in theatre favorites.
 */
package com.zalrera.movies.interfaces;

public interface OnFavoritesListener {
	
	public void onTheatreFavsChange();

}
