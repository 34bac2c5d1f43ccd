/*
 * Keeps a ViewPager in step with action bar tabs. On selection it moves the pager to the tab's
 * position, stores that position, and forwards it to an optional callback. Unselect and reselect
 * do nothing.
 */
package com.zalrera.yp.listeners;

import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;

import com.zalrera.movies.interfaces.ITabUpdateListener;

class ActionBarTabListener implements ActionBar.TabListener {

	private final ViewPager mViewPager;
	private int mPosition;
	private ITabUpdateListener mCallback;

	public ActionBarTabListener(ViewPager viewPager, ITabUpdateListener listener) {
		this.mViewPager = viewPager;
		this.mCallback = listener;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		int position = tab.getPosition();
		mViewPager.setCurrentItem(position);
		mPosition = position;
		// The callback may be null from the constructor; then selection only moves the pager and
		// stores the position.
		if (mCallback != null) {
			mCallback.tabChanged(mPosition);
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	public int getPosition() {
		return mPosition;
	}

	/**
	 * Only overwrites the stored value; it neither moves the pager nor notifies the callback.
	 */
	public void setPosition(int position) {
		this.mPosition = position;
	}
}
