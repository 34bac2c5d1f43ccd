/*
 * Declares seven no-argument callbacks, one for each navigation choice, for a screen to implement.
 */
package com.zalrera.yp.ui;

public interface Footer {

	public void gridClicked();
	public void listClicked();
	public void restClicked();
	public void pizzaClicked();
	public void favoritesClicked();
	public void moreClicked();
	public void historyClicked();
	
}
