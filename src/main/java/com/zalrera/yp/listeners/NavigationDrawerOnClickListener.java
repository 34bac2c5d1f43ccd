/*
 * Routes taps on navigation drawer rows. The row's DrawerListItem tag supplies a label, which
 * NavigationElements.getElement maps to a constant by exact string match. The switch then starts
 * an activity, runs a deals search, or opens a fixed web page in a browser. Rows with no tag,
 * unknown labels and DEV_SETTINGS trigger nothing. After the switch the drawer is closed if it is
 * open, whatever was tapped.
 */
package com.zalrera.yp.listeners;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.zalrera.yp.Directory;
import com.zalrera.yp.model.enums.SearchType;
import com.zalrera.yp.model.listModel.DrawerListItem;
import com.zalrera.yp.search.YPSearchManager;
import com.zalrera.yp.ui.favhiscat.FavHisCatActivity;
import com.zalrera.yp.ui.settings.SettingsAboutActivity;
import com.zalrera.yp.ui.user.UserAccountActivity;
import com.zalrera.yp.ui.user.loginCreate.LoginCreateAccountActivity;
import com.zalrera.yp.utils.UserLocation;
import com.zalrera.yp.utils.UserUtils;

/**
 * Item click listener for the Navigation Drawer entries
 */
public class NavigationDrawerOnClickListener implements AdapterView.OnItemClickListener {

    private final DrawerLayout mDrawerLayout;
    private final ListView mDrawerList;

    public NavigationDrawerOnClickListener(final DrawerLayout drawerLayout, final ListView drawerList) {
		mDrawerLayout = drawerLayout;
		mDrawerList = drawerList;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The tag must be a DrawerListItem or null; any other type throws ClassCastException.
		DrawerListItem drawerListItem = (DrawerListItem) view.getTag();

		if (drawerListItem != null) {
			final String value = drawerListItem.getStr();
			NavigationElements ele = NavigationElements.getElement(value);

			if (ele != null) switch (ele) {
				case DEALS:
					// DEALS needs a location; a null or empty value shows a toast and no search is
					// made.
					String where = UserLocation.getCurrentLocationWhere(mDrawerList.getContext());
					if (TextUtils.isEmpty(where)) {
						String errorMessage = "We need to know where to look for deals. Please input a valid location.";
						Toast.makeText(mDrawerLayout.getContext(), errorMessage, Toast.LENGTH_SHORT).show();
					} else {
						// The location is read again here instead of reusing where, so both reads
						// go through UserLocation.
						YPSearchManager.performSearch(
								mDrawerList.getContext(),
								"Deals",
								UserLocation.getCurrentLocationWhere(mDrawerList.getContext()),
								null, null, SearchType.DEALS, Directory.IS_CUSTOM_LOCATION);
					}
					break;
				// FAVORITES, HISTORY and CATEGORIES open the same FavHisCatActivity and differ
				// only in which boolean extra is set, e.g. favorites=true.
				case FAVORITES:
					Intent fav = new Intent(mDrawerList.getContext(), FavHisCatActivity.class);
					fav.putExtra("favorites", true);
					mDrawerLayout.getContext().startActivity(fav);
					break;
				case HISTORY:
					Intent his = new Intent(mDrawerList.getContext(), FavHisCatActivity.class);
					his.putExtra("history", true);
					mDrawerLayout.getContext().startActivity(his);
					break;
				case CATEGORIES:
					Intent cat = new Intent(mDrawerList.getContext(), FavHisCatActivity.class);
					cat.putExtra("categories", true);
					mDrawerLayout.getContext().startActivity(cat);
					break;
				case SETTINGS:
					// SETTINGS and ABOUT share SettingsAboutActivity, told apart by the extra key
					// set to true.
					Intent set = new Intent(mDrawerLayout.getContext(), SettingsAboutActivity.class);
					set.putExtra("settings", true);
					mDrawerLayout.getContext().startActivity(set);
					break;
				case ABOUT:
					Intent about = new Intent(mDrawerLayout.getContext(), SettingsAboutActivity.class);
					about.putExtra("about", true);
					mDrawerLayout.getContext().startActivity(about);
					break;
                case USERACCOUNT:
                    if (UserUtils.getUserInfo(mDrawerLayout.getContext()) == null) {//not logged in, direct to login view
                        Intent signIn = new Intent(mDrawerLayout.getContext(), LoginCreateAccountActivity.class);
                        signIn.putExtra("login", true);
                        mDrawerLayout.getContext().startActivity(signIn);
                    } else {//user already logged in, direct to user account view
                        Intent user = new Intent(mDrawerLayout.getContext(), UserAccountActivity.class);
                        mDrawerLayout.getContext().startActivity(user);
                    }
                    break;
				case CLAIM_YOUR_LISTING:
                    // ACTION_VIEW with a fixed URL lets the system choose the app that opens the
                    // page.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse("http://www.listing-services.example"));
                    mDrawerLayout.getContext().startActivity(browserIntent);
					break;
				case MORE_DIGITAL_SERVICES://sends to browser
					Intent digitalServicesIntent = new Intent(Intent.ACTION_VIEW);
					digitalServicesIntent.setData(Uri.parse("http://www.listing-services.example/search-engine-marketing-packages"));
					mDrawerLayout.getContext().startActivity(digitalServicesIntent);
					break;
                // DEV_SETTINGS has no case and ends here, as does any constant added without one.
                default:
                    break;
			}
		}
		// Runs after every tap, including ignored ones, so the drawer closes even when nothing
		// opens.
		if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
			mDrawerLayout.closeDrawer(mDrawerList);
		}
	}

    /**
     * Each label must equal the DrawerListItem string exactly, including letter case and spaces,
     * or the row does nothing.
     */
    protected enum NavigationElements {
        DEALS("Deals"),
        FAVORITES("Favorites"),
        HISTORY("History"),
        CATEGORIES("Categories"),
        USERACCOUNT("User Account"),
        SETTINGS("Settings"),
        ABOUT("About"),
        CLAIM_YOUR_LISTING("Claim Your Listing"),
        MORE_DIGITAL_SERVICES("More Digital Services"),
        DEV_SETTINGS("Dev Settings");

        private final String str;

        NavigationElements(final String str) {
            this.str = str;
        }

        public String getStr() {
            return str;
        }

        /**
         * Scans every constant and keeps the last match, returning null when none matches. Because
         * the labels are distinct, at most one can match. A null value throws a
         * NullPointerException from equals.
         */
        public static NavigationElements getElement(final String value) {
            NavigationElements ele = null;
            for (NavigationElements ne : NavigationElements.values()) {
                if (value.equals(ne.getStr())) {
                    ele =  ne;
                }
            }
            return ele;
        }
    }

}
