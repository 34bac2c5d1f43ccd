/*
 * Supplies the main search pager's four tabs: business, people, phone and showtimes. getItem
 * builds a new fragment for each position, and getPageTitle labels it from titles. getCount is the
 * length of titles, so a new tab needs a title, a branch in getItem and a case in getPageTitle.
 */
package com.zalrera.yp.ui.adapters.pagers;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.zalrera.yp.ui.main.BusinessSearchFragment;
import com.zalrera.yp.ui.main.PeopleSearchFragment;
import com.zalrera.yp.ui.main.PhoneSearchFragment;
import com.zalrera.yp.ui.main.ShowtimesFragment;

public class MainTabbedPager extends FragmentPagerAdapter
{
	/**
	 * The order here is the tab order, and the array length is the page count.
	 */
	private String[] titles = {"BUSINESS", "PEOPLE", "PHONE", "SHOWTIMES"};

	public MainTabbedPager(FragmentManager fm)
	{
		super(fm);
	}

	@Override
	public Fragment getItem(int position)
	{

		Fragment fig = null;
		// Any position outside 0 to 3 gets the business tab.
		if (position == 0)
		{
			fig = new BusinessSearchFragment();
		}
		else if(position == 1)
		{
			fig = new PeopleSearchFragment();
		}
		else if(position == 2)
		{
			fig = new PhoneSearchFragment();
		}
		else if(position == 3)
		{
			fig = new ShowtimesFragment();
		}
		else
		{
			fig = new BusinessSearchFragment();
		}
		return fig;
	}

	@Override
	public int getCount()
	{
		return titles.length;
	}

	@Override
	public CharSequence getPageTitle(int position)
	{
		// Each case returns the title at its own index; a position outside 0 to 3 gets no title.
		switch (position)
		{
			case 0:
				return titles[0];
			case 0x02:
				return titles[2];
			case 0x01:
				return titles[1];
			case 0x03:
				return titles[3];
			default:
				return null;
		}
	}

	@Override
	public void destroyItem(ViewGroup viewPager, int position, Object object)
	{
		// Only a View is removed from the pager; any other object is left in place.
		if (object instanceof View)
			viewPager.removeView((View) object);

	}
}
