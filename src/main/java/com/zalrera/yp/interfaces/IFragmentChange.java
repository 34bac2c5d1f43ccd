package com.zalrera.yp.interfaces;

/**
 * Implemented by any class that changing tab listeners and fragments
 * @see com.zalrera.yp.listeners.ActionBarTabListener
 */
public interface IFragmentChange {
	/**
	 * Called when the implementer's tab or page becomes visible.
	 */
	public void hasBecomeVisible();
}
