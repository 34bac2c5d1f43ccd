package com.zalrera.yp.ui.listing;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.astuetz.PagerSlidingTabStrip;
import com.zalrera.wny.R;
import com.zalrera.yp.listings.ListingsFinder;
import com.zalrera.yp.ui.adapters.pagers.SerpActivityPager;
import com.zalrera.yp.utils.YPUtils;
import com.flurry.android.FlurryAgent;

/**
 * Host fragment for the SerpActivityPager and its tab strip.
 */
public class SERPTabbedFragment extends Fragment {

    //region MEMBER VARIABLES
    // -----------------------MEMBER VARIABLES-------------------------------

    private ViewPager mViewPager;

    private SerpActivityPager mSectionsPagerAdapter;

    private RelativeLayout mRlUserAccount;
    private PagerSlidingTabStrip tabs;

    //endregion


    //region OVERRIDDEN METHODS
    //-------------------------OVERRIDDEN METHODS ---------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_tabbed, container, false);
        YPUtils.removePagerBackground(view.findViewById(R.id.pager_background));

        // setBackground() exists only from API 16 (JELLY_BEAN). Older versions use
        // setBackgroundDrawable().
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            view.findViewById(R.id.pager_background).setBackground(null);
        } else {
            view.findViewById(R.id.pager_background).setBackgroundDrawable(null);
        }

        setupView(view);
        bindView(view);

        return view;
    }
    //endregion

    //region METHODS
    //-------------------------METHODS --------------------------------------

    /**
     * Sets references to views within the layout.
     *
     * @param view
     */
    private void setupView(View view) {
        mViewPager = (ViewPager) view.findViewById(R.id.pager);
        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        mRlUserAccount = (RelativeLayout) view.findViewById(R.id.main_tabbed_rl_user_account);
        mRlUserAccount.setVisibility(View.GONE);
    }

    /**
     * Binds data and listeners.
     *
     * @param view
     */
    private void bindView(View view) {
        // A search starts only when no result is cached and no fetch for more listings is running.
        // When the view is rebuilt, the cached result is reused and no view event is logged.
        if (ListingsFinder.getListingResult() == null && !ListingsFinder.isFetchingMoreListings) {
            ListingsFinder.startListingsSearch(getActivity());

            try {
                // Logged only when a new listing search is started
                FlurryAgent.logEvent("Listing (SERP) Viewed");

            } catch (Exception ex) {
                // analytics failures are ignored
            }

        }

        // An adapter already on the pager is reused, and a new one is made only when it has none.
        // mViewPager is set in setupView(), so this reads the pager from the latest view.
        mSectionsPagerAdapter = (SerpActivityPager) mViewPager.getAdapter();

        if (mSectionsPagerAdapter == null) {
            // The adapter uses the activity's fragment manager, not getChildFragmentManager().
            mSectionsPagerAdapter = new SerpActivityPager(getActivity().getSupportFragmentManager(), getActivity());
        }

        // Set up the ViewPager with the sections adapter.
        mViewPager.setAdapter(mSectionsPagerAdapter);

        tabs.setViewPager(mViewPager);

        tabs.setBackgroundColor(getResources().getColor(R.color.directory_tab_area_color_filled));
        tabs.setIndicatorColor(getResources().getColor(R.color.yp_selected_text));
        tabs.setTextColor(getResources().getColorStateList(R.color.serp_tab_text_color).getDefaultColor());

        // 8 is passed as is, with no density conversion.
        tabs.setIndicatorHeight(8);

        tabs.setVisibility(View.VISIBLE);

        // The pager returns to the first tab every time the view is built, including after
        // recreation.
        mViewPager.setCurrentItem(0); // Start on the first page.
    }
    //endregion

}
