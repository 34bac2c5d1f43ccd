package com.zalrera.movies.interfaces;

/**
 * Receives requests to expand or collapse a group, keyed by group position.
 */
public interface OnExpandListener {
	
	/**
	 * Allows the user to expand group at a specific position
	 * 
	 * @param pos
	 */
	public void onExpand(int pos);
	
	
	/**
	 * Allows the user to collapse the group at a specific position
	 * @param pos
	 */
	public void onCollapse(int pos);

}
