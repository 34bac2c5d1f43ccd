/*
 * Starts searches. initListingsSearch and initProfileSearch each build a fresh background task for
 * the caller and execute it with the query. performSearch instead opens the SearchDialog screen
 * with the search terms as intent extras. SEARCH_URL is the base address that ListingsQuery
 * prefixes to its parameters.
 */
package com.zalrera.yp.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zalrera.yp.search.listings.ListingsQuery;
import com.zalrera.yp.search.listings.ListingsResponse;
import com.zalrera.yp.search.listings.ListingsSearch;
import com.zalrera.yp.search.profile.ProfileQuery;
import com.zalrera.yp.search.profile.ProfileResponse;
import com.zalrera.yp.search.profile.ProfileSearch;
import com.zalrera.yp.ui.SearchDialog;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.inject.Singleton;

@Singleton
public class SearchManager {

	/**
	 * Ends in "?" because ListingsQuery appends its parameters directly after it, starting with
	 * the first parameter name.
	 */
	public final static String SEARCH_URL = "http://api.listings.example/listings.php?";

	private static GoogleAnalyticsTracker googleTracker;

	public SearchManager() {
		googleTracker = GoogleAnalyticsTracker.getInstance();

	}

	public ListingsSearch initListingsSearch(ListingsResponse caller, ListingsQuery query) {
		// A new task is built on every call because an AsyncTask can be executed only once.
		ListingsSearch listingsSearch = new ListingsSearch(caller);
		listingsSearch.execute(query);
		return listingsSearch;
	}


	/**
	 * The task hands its result to caller when it finishes.
	 */
	public ProfileSearch initProfileSearch(ProfileResponse caller, ProfileQuery query, Context context) {
		ProfileSearch profileSearch = new ProfileSearch(caller);
		profileSearch.execute(query);
		return profileSearch;
	}


	private void startTracking() {

	}


	/**
	 * mContext must be an Activity because it is cast to one to start the dialog.
	 * inCurrentOrCustom is passed on as currentOrCustom, where 0 selects the device coordinates
	 * when the query URL is built.
	 */
	public static void performSearch(Context mContext, String what, String where,  String firstName, String lastName, String searchType, int inCurrentOrCustom) {
		Intent searchDialogIntent = new Intent(mContext, SearchDialog.class);
		searchDialogIntent.putExtra("what", what);
		searchDialogIntent.putExtra("where", where);

		searchDialogIntent.putExtra("firstName", firstName);
		searchDialogIntent.putExtra("lastName", lastName);

		searchDialogIntent.putExtra("searchType", searchType);
		searchDialogIntent.putExtra("currentOrCustom", inCurrentOrCustom);
		((Activity) mContext).startActivity(searchDialogIntent);

	}
}
