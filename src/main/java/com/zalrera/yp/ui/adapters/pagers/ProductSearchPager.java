/*
 * Supplies two fixed tabs for product search. Position 0 holds the results list fragment and any
 * other position holds the map fragment. The tab titles come from string resources and are
 * upper-cased in the device locale.
 */
package com.zalrera.yp.ui.adapters.pagers;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.zalrera.wny.R;
import com.zalrera.yp.ui.maps.ProductSearchMapFragment;
import com.zalrera.yp.ui.product.ProductSerpFragment;

import java.util.Locale;

public class ProductSearchPager extends FragmentPagerAdapter
{
	private final Context mCtx;

	public ProductSearchPager(FragmentManager fm, Context ctx)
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
			frag = new ProductSerpFragment();
		}
		else
		{
			// Any position other than 0 yields the map, and getCount keeps the positions at 0 and
			// 1.
			frag = new ProductSearchMapFragment();
		}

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
		Locale l = Locale.getDefault();
		switch (position)
		{
			case 0:
				// Upper-casing uses the default locale, so that locale's casing rules apply to the
				// titles.
				return mCtx.getString(R.string.ps_tab1_title).toUpperCase(l);
			case 1:
				return mCtx.getString(R.string.ps_tab2_title).toUpperCase(l);
		}
		// Positions outside 0 and 1 have no title.
		return null;
	}

	@Override
	public void destroyItem(ViewGroup viewPager, int position, Object object)
	{
		// Only plain views are removed, and fragment pages are not handed to the superclass.
		if (object instanceof View)
			viewPager.removeView((View) object);

	}
}
