/*
 * Builds the deals screen, a CustomViewPager filled by DealsPager with a PagerSlidingTabStrip
 * bound to it. onCreateView inflates the layout, strips the pager background, then binds and sets
 * up the views. The order matters because setupView uses the fields bindView fills. When a tab is
 * selected, the page fragment at that position is told it has become visible.
 */
package com.zalrera.yp.ui.deals;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.zalrera.wny.R;
import com.zalrera.yp.interfaces.IFragmentChange;
import com.zalrera.yp.ui.adapters.pagers.DealsPager;
import com.zalrera.yp.utils.YPUtils;
import com.zalrera.yp.view.CustomViewPager;

public class DealsTabbedFragment extends Fragment {

	private DealsPager pagerAdapter;
	public static int CURRENT_TAB = 0;
	private PagerSlidingTabStrip tabs;
	/**
	 * Held per instance, and each onCreateView rebinds it.
	 */
	private CustomViewPager mViewPager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View layout = inflater.inflate(R.layout.fragment_deals_tabbed, container, false);
		YPUtils.removePagerBackground(layout.findViewById(R.id.pager_background));
		// Must run before setupView, which dereferences mViewPager and tabs.
		bindView(layout);
		setupView(layout);
		return layout;
	}

	private void bindView(View layout) {
		mViewPager = (CustomViewPager) layout.findViewById(R.id.pager);
		YPUtils.removeMargins(mViewPager);
		tabs = (PagerSlidingTabStrip) layout.findViewById(R.id.tabs);
	}

	private void setupView(View layout) {
		// Child fragment manager, so the page fragments are owned by this fragment and not by the
		// activity.
		pagerAdapter = new DealsPager(getChildFragmentManager());
		mViewPager.setAdapter(pagerAdapter);
		tabs.setBackgroundResource(R.color.directory_tab_area_color_filled);
		tabs.setViewPager(mViewPager);
		// The listener is registered on the strip, not the pager, because setViewPager above has
		// already put the strip's own listener on the pager, and the strip passes page changes on
		// to this one.
		tabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				Log.d("setOnPageChangeListener", "CALLED:Deals");
				// The page fragment is taken from the adapter's instantiateItem for the selected
				// position; every page the adapter returns must implement IFragmentChange,
				// otherwise this cast throws ClassCastException.
				IFragmentChange lis = (IFragmentChange) pagerAdapter.instantiateItem(mViewPager, arg0);
				lis.hasBecomeVisible();
			}
		});
		tabs.setIndicatorColorResource(R.color.indicator_color);
		// The pager always opens on the first tab when the view is built.
		mViewPager.setCurrentItem(0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
