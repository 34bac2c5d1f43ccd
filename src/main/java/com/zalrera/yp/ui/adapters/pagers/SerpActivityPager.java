/*
 * Supplies the two search-results tabs: the listing at position 0 and the map at position 1. Tab
 * titles come from string resources and are upper-cased in the device locale.
 */
package com.zalrera.yp.ui.adapters.pagers;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.zalrera.wny.R;
import com.zalrera.yp.ui.listing.ListingFragment;
import com.zalrera.yp.ui.maps.MapsFragment;

import java.util.Locale;

public class SerpActivityPager extends FragmentPagerAdapter
{
	private final Context mCtx;

	public SerpActivityPager(FragmentManager fm, Context ctx)
	{
		super(fm);
		mCtx = ctx;
	}

	@Override
	public Fragment getItem(int position)
	{
		Fragment frag = null;
		if (position == 0)
		{
			frag = new ListingFragment();
		}
		else if (position == 1)
		{
			frag = new MapsFragment();
		}
		// Positions other than 0 and 1 return null, since getCount reports two pages.
		return frag;
	}

	@Override
	public int getCount()
	{
		return 2;
	}

	@Override
	public CharSequence getPageTitle(int position)
	{
		// Titles are upper-cased with the default locale, so casing follows the device's language
		// rules.
		Locale l = Locale.getDefault();
		switch (position) {
		case 0:
			return mCtx.getString(R.string.serp_page_tab1_title).toUpperCase(l);
		case 1:
			return mCtx.getString(R.string.serp_page_tab2_title).toUpperCase(l);
		case 2:
			return mCtx.getString(R.string.serp_page_tab3_title).toUpperCase(l);
		}
		return null;
	}

	@Override
	public void destroyItem(ViewGroup viewPager, int position, Object object)
	{
		// Only plain views are removed, and fragment pages are not passed to the superclass.
		if(object instanceof View)
			viewPager.removeView((View) object);
	}
}
