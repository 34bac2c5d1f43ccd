/*
 * Pages through a business's images with one extra leading page. Position 0 is an overview
 * fragment given the whole image list, and each later position shows a single image. As a state
 * pager it destroys off-screen fragments and keeps their saved state.
 */
package com.zalrera.yp.ui.adapters.pagers;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.zalrera.yp.model.BusinessImage;
import com.zalrera.yp.ui.photos.BusinessImageFragment;
import com.zalrera.yp.ui.photos.OverallPhotoViewFragment;

import java.util.List;

public class BusinessPhotoPager extends FragmentStatePagerAdapter
{
	private final Context mCtx;
	private List<BusinessImage> images;

	public BusinessPhotoPager(FragmentManager fm, Context ctx, List<BusinessImage> images)
	{
		super(fm);
		mCtx = ctx;
		this.images = images;

	}

	@Override
	public Fragment getItem(int position)
	{
		Fragment frag = null;
		if (position == 0)
		{
			frag = new OverallPhotoViewFragment();
			((OverallPhotoViewFragment) frag).setImages(images);

		}
		else
		{
			// Page n shows image n-1 because page 0 is the overview.
			frag = new BusinessImageFragment();
			((BusinessImageFragment) frag).setImage(images.get(position - 1));
		}
		return frag;

	}

	@Override
	public int getCount()
	{
		// The extra page is the overview, so for example 3 images give 4 pages, where pages 1 to 3
		// map to images 0 to 2.
		return images.size() + 1;
	}

	@Override
	public void destroyItem(ViewGroup viewPager, int position, Object object)
	{
		// Plain views are removed directly, and fragments go to the superclass so it can save and
		// remove them.
		if (object instanceof View)
			viewPager.removeView((View) object);
		else
			super.destroyItem(viewPager, position, object);

	}
}
