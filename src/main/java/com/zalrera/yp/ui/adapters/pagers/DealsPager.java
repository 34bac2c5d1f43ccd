/*
 * Shows one tab per DealType constant, in declaration order. Each tab is a DealsListingFragment
 * that is given its DealType and its index, and its title is the constant's name.
 */
package com.zalrera.yp.ui.adapters.pagers;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.zalrera.yp.model.enums.DealType;
import com.zalrera.yp.ui.deals.DealsListingFragment;

public class DealsPager extends FragmentPagerAdapter
{

	public DealsPager(FragmentManager fm)
	{
		super(fm);
	}

	@Override
	public Fragment getItem(int position)
	{
		DealsListingFragment dlf = new DealsListingFragment();
		// The position indexes the enum's values array, so reordering the constants reorders the
		// tabs.
		DealType dt = DealType.values()[position];
		dlf.setSearchTerm(dt);
		dlf.setPos(position);
		return dlf;
	}

	@Override
	public int getCount()
	{
		return DealType.values().length;
	}

	@Override
	public CharSequence getPageTitle(int position)
	{
		DealType dt = DealType.values()[position];
		return dt.name();
	}

	@Override
	public void destroyItem(ViewGroup viewPager, int position, Object object)
	{
		// Only plain views are removed here, and fragment pages are not passed to the superclass,
		// so its default detach step does not run for them.
		if (object instanceof View)
			viewPager.removeView((View) object);

	}

}
