/*
 * Callback contract for refreshing tabs and reporting a newly selected tab index.
 */
package com.zalrera.yp.interfaces;

public interface ITabUpdateListener {

	public abstract void updateTabs();
	public abstract void tabChanged(int index);
}
