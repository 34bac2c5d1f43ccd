package com.zalrera.movies.interfaces;

/**
 * Implemented by the state container that owns the tabs and their pages. It is the yp interface,
 * so a movies page is also a tab listener of MainTabbedFragment.
 */
public interface ITabUpdateListener extends com.zalrera.yp.interfaces.ITabUpdateListener {

	/**
	 * Tells the state container which tab has been selected.
	 * 
	 */
	public void tabChanged(int tab);

	/**
	 * Tells the state container to notify its current page that it needs to
	 * refresh the data in its list, if the page has one.
	 */
	public void updateTabs();

}
