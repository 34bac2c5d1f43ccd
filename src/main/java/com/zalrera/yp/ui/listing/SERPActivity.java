/*
 * Shows business search results by placing a SERPTabbedFragment in the default frame and copying
 * the starting intent's extras into public static fields. Other screens read those static fields,
 * and clearInfo() resets them together with ListingsFinder when the user backs out. An intent
 * carrying EXTRA_SEARCH is handed to YPSearchManager, and the activity finishes. When
 * ListingFragment's menu is open, back and pause close that menu instead of clearing the search
 * state. onStart and onStop open and close a Flurry session.
 */
package com.zalrera.yp.ui.listing;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;

import com.zalrera.wny.R;
import com.zalrera.yp.Directory;
import com.zalrera.yp.listings.ListingsFinder;
import com.zalrera.yp.model.enums.SearchType;
import com.zalrera.yp.search.YPSearchManager;
import com.zalrera.yp.ui.main.MainActivity;
import com.zalrera.yp.utils.UserLocation;
import com.zalrera.yp.utils.YPUtils;
import com.flurry.android.FlurryAgent;

import utilities.PrefsManager;
import utilities.log.Dlog;

/**
 * <p/>
 * This activity contains the list of businesses based upon the user's
 * search query.
 */
public class SERPActivity extends AppCompatActivity {
    //region LOGGING AND DEBUGGING
    //-------------------------LOGGING AND DEBUGGING ----------------------

    private static final String CLASS_NAME = SERPActivity.class.getName();
    private static final boolean DEBUG_THIS = false;
    public static final boolean DEBUG_METHOD_CALLS = false;
    //endregion

    public static final String EXTRA_WHERE = "where";
    public static final String EXTRA_WHAT = "what";
    private static final String EXTRA_LOCATION = "location";
    public static final String EXTRA_IS_CUSTOM = "isCustom";
    public static final String EXTRA_SEARCH_TYPE = "searchType";
    public static final String EXTRA_LAST_NAME = "lastName";
    public static final String EXTRA_FIRST_NAME = "firstName";
    private static final String EXTRA_SEARCH = "search";
    private static final String PAGER_TAG = "pager";
    public static final String EXTRA_SEARCH_ICON_PRESSED = "searchIconGiveFocus";

    public static final String EXTRA_L = "l";
    public static final String EXTRA_CC = "cc";
    public static final String EXTRA_A = "a";
    public static final String EXTRA_P = "p";

    /**
     * Set in onCreate, either to a newly added fragment or, after recreation, to the one the
     * fragment manager restored under PAGER_TAG.
     */
    private SERPTabbedFragment fragment;

    /**
     * These static fields are filled by initVariables() from the intent and reset by clearInfo(),
     * so they outlive any one instance of this activity.
     */
    public static UserLocation LOCATION;
    public static boolean IS_CUSTOM;
    public static SearchType SEARCH_TYPE = null;
    /**
     * Pixel size of the default display, written in onCreate; each stays 0 until a metrics read
     * succeeds.
     */
    public static int width = 0;
    public static int height = 0;

    public static String LAST_NAME;
    public static String FIRST_NAME;
    public static String WHERE;
    public static String WHAT;
    public static boolean SEARCH_ICON_PRESSED;

    //region OVERRIDES
    //-------------------------OVERRIDES ----------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_default_frame);


        try {
            // A search request is handed off to YPSearchManager, and this activity finishes.
            if (getIntent().hasExtra(EXTRA_SEARCH)) {
                sendSearch();
            }

            YPUtils.setUpActionBar(getSupportActionBar());
            YPUtils.removePagerBackground(findViewById(R.id.default_frame));

            initVariables();

            // Without this check, a recreated activity would add a second pager fragment; the
            // restored one is found by the same PAGER_TAG instead.
            if (savedInstanceState == null) {
                fragment = new SERPTabbedFragment();

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.add(R.id.default_frame, fragment, PAGER_TAG);
                // Allows the commit even after instance state has been saved, though the
                // transaction is then not part of that saved state.
                ft.commitAllowingStateLoss();
            } else {
                fragment = (SERPTabbedFragment) getSupportFragmentManager().findFragmentByTag(PAGER_TAG);
            }

            // A failed display read only leaves width and height at their earlier static values.
            try {
                DisplayMetrics displaymetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                height = displaymetrics.heightPixels;
                width = displaymetrics.widthPixels;
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception ex) {
            Dlog.d(CLASS_NAME + ".onCreate()", "Exception occurs");
            ex.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Every resume writes false to the "isBackground" preference.
        PrefsManager.savePreferences(getApplicationContext(), "isBackground", false);
    }

    @Override
    protected void onStart() {
        super.onStart();

        FlurryAgent.onStartSession(this, Directory.APPLICATION_TYPE.getFlurryKey());
    }

    @Override
    protected void onStop() {
        super.onStop();

        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is not stored with setIntent, so getIntent() keeps returning the starting
        // intent; only this one's EXTRA_SEARCH presence is checked.
        if (intent.hasExtra(EXTRA_SEARCH)) {
            sendSearch();
        }

        super.onNewIntent(intent);
    }

    /**
     * Reads the starting intent's extras into the static search fields.
     */
    private void initVariables() {
        // With no extras at all, every static field keeps its previous value.
        if (getIntent().getExtras() != null) {
            // IS_CUSTOM defaults to true when the extra is missing.
            IS_CUSTOM = getIntent().getBooleanExtra(EXTRA_IS_CUSTOM, true);

            Dlog.d(CLASS_NAME + ".initVariables()", "IS_CUSTOM = " + String.valueOf(IS_CUSTOM), DEBUG_THIS);

            LOCATION = (UserLocation) getIntent().getSerializableExtra(EXTRA_LOCATION);
            String searchtype = getIntent().getStringExtra(EXTRA_SEARCH_TYPE);
            // A missing or empty type leaves SEARCH_TYPE as it was, which is null after
            // clearInfo(); a non-empty unknown value such as "xyz" becomes BUSINESS.
            if (!TextUtils.isEmpty(searchtype)) {

                // Each enum's getStr() is compared in turn, and the first match wins.
                if (SearchType.BUSINESS.getStr().equals(searchtype)) {
                    SEARCH_TYPE = SearchType.BUSINESS;

                } else if (SearchType.PRODUCT.getStr().equals(searchtype)) {
                    SEARCH_TYPE = SearchType.PRODUCT;

                } else if (SearchType.PEOPLE.getStr().equals(searchtype)) {
                    SEARCH_TYPE = SearchType.PEOPLE;

                } else if (SearchType.PHONE.getStr().equals(searchtype)) {
                    SEARCH_TYPE = SearchType.PHONE;

                } else if (SearchType.DEALS.getStr().equals(searchtype)) {
                    SEARCH_TYPE = SearchType.DEALS;

                } else if (SearchType.ALL.getStr().equals(searchtype)) {
                    SEARCH_TYPE = SearchType.ALL;

                } else {
                    // default is business
                    SEARCH_TYPE = SearchType.BUSINESS;
                }
            }

            // Each of these becomes null when its extra is absent.
            LAST_NAME = getIntent().getStringExtra(EXTRA_LAST_NAME);
            FIRST_NAME = getIntent().getStringExtra(EXTRA_FIRST_NAME);
            WHERE = getIntent().getStringExtra(EXTRA_WHERE);
            WHAT = getIntent().getStringExtra(EXTRA_WHAT);

        }
    }

    /**
     * Sets every static search field back to its declared default and clears ListingsFinder.
     */
    public static void clearInfo() {
        LOCATION = null;
        IS_CUSTOM = false;
        SEARCH_TYPE = null;
        LAST_NAME = null;
        FIRST_NAME = null;
        WHERE = null;
        WHAT = null;

        ListingsFinder.clear();
    }

    @Override
    public void onBackPressed() {
        try {
            // While the listing menu is open, back closes the menu (selectedMenu 0) instead of
            // leaving the activity, and the search state stays.
            if (ListingFragment.menuOut) {
                ListingFragment.selectedMenu = 0;
                ListingFragment.getInstance().startAnimation();
            } else {
                // The search state is cleared only when the user actually leaves, not when back
                // just closes the menu.
                clearInfo();
                MainActivity.SEARCH_ICON_PRESSED = false;
                super.onBackPressed();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu resource.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;

        // For menu_search, onBackPressed() first writes false to MainActivity.SEARCH_ICON_PRESSED;
        // the assignment after it overwrites that with true before super handles the item.
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home returns true without calling super.
                onBackPressed();
                break;
            case R.id.menu_search:
                onBackPressed();
                MainActivity.SEARCH_ICON_PRESSED = true;
                // falls through to the default handling
            default:
                ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }
    //endregion

    private void sendSearch() {
        // finish() is called right after the hand-off, so the results screen does not stay on the
        // back stack.
        YPSearchManager.getToActionSearch(this);
        finish();
    }

    //region SAVE AND RESTORE INSTANCE STATE
    //-------------------------SAVE AND RESTORE INSTANCE STATE -------------
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        try {
            // Workaround for Android issue 19917: the bundle must not be empty.
            outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");

            super.onSaveInstanceState(outState);

            // Written after super, so this flag sits beside the state the superclass saves.
            outState.putBoolean("tset", fragment != null);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    //endregion

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Dlog.d(CLASS_NAME, "pause :" + String.valueOf(ListingFragment.menuOut));

        // A menu left open is closed on pause, with the same reset that back applies.
        if (ListingFragment.menuOut) {
            ListingFragment.selectedMenu = 0;
            ListingFragment.getInstance().startAnimation();
        }
    }
}
