/*
 * Runs one listings search in a small dialog-style screen and reports its outcome. onCreate builds
 * a ListingsQuery from the intent extras, fills in a missing location with checkQuery, and decides
 * with isValidQuery whether a search can run. The search is started through SearchManager with
 * this activity as the ListingsResponse, so the result arrives in onListingsReceived. A non-empty
 * result is stored and handed to Listings by key. Any other outcome leaves the dialog open with a
 * message and a Close button. The cancel button and onDestroy both cancel the pending search held
 * in listingsSearch.
 */
package com.zalrera.yp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrera.wny.R;
import com.zalrera.movies.model.factory.PhoneStats;
import com.zalrera.yp.location.DeviceLocation;
import com.zalrera.yp.model.Store;
import com.zalrera.yp.search.SearchManager;
import com.zalrera.yp.search.listings.ListingsQuery;
import com.zalrera.yp.search.listings.ListingsResponse;
import com.zalrera.yp.search.listings.ListingsResult;
import com.zalrera.yp.search.listings.ListingsSearch;
import com.google.inject.Inject;
import com.google.inject.internal.Nullable;

import java.util.HashMap;

import roboguice.activity.GuiceActivity;
import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

public class SearchDialog extends GuiceActivity implements ListingsResponse {

	@Inject
	private Store store;
	@Inject
	private SearchManager searchManager;

	@InjectView(R.id.search_dialog_cancel_button)
	Button cancelButton;
	@InjectView(R.id.search_dialog_message)
	TextView messageText;
	@InjectView(R.id.search_progress_spinner)
	ProgressBar progressSpinner;

	@InjectExtra(value = "what", optional = true)
	private String what = "";
	@InjectExtra("where")
	@Nullable
	private String where = "";
	@InjectExtra(value = "firstName", optional = true)
	private String firstName = "";
	@InjectExtra(value = "lastName", optional = true)
	private String lastName = "";
	@InjectExtra("searchType")
	private @Nullable
	String searchType = "yp";
	@InjectExtra("currentOrCustom")
	private int currentOrCustom;
	/**
	 * Stays null until a search actually starts, which is why both cancel paths check it.
	 */
	private ListingsSearch listingsSearch;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.search_dialog);

		ListingsQuery query = new ListingsQuery(what, where, firstName, lastName, searchType, currentOrCustom);
		// checkQuery must run before isValidQuery, because isValidQuery reads the lat and lon that
		// checkQuery fills in.
		query = checkQuery(query);

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listingsSearch != null) {
					listingsSearch.cancel(true);
				}
				finish();
			}
		});

		// Only two values come back: 1 means searchable and 0 means no usable location.
		int isValid = isValidQuery(query);
		
		if (1 == isValid) {
			if (PhoneStats.getDataConnection(this)) {

				setTitle("One moment...");
				// This tests the injected field, not query.searchType, so a null field takes the
				// "what" branch even though checkQuery set the query's type to "yp".
				if (searchType != null && searchType.equals("wp")) {
					messageText.setText("Searching for " + query.firstName + " " + query.lastName + query.getDisplayWhere());
				} else {
					messageText.setText("Searching for " + query.what + query.getDisplayWhere());
				}
				listingsSearch = searchManager.initListingsSearch(this, query);
			} else {
				// They have no data connection, and won't be able to see results,
				// so alert them.
				setTitle("No Data Connection");
				messageText.setText("The device is unable to connect. Please check your signal strength and try again.");
				progressSpinner.setVisibility(View.GONE);
			}
		} else if (isValid == 0) {
			setTitle("No Location");
			messageText.setText(getString(R.string.searching_no_current_location));
			progressSpinner.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onListingsReceived(ListingsResult listings) {

		// A null result gets the generic error message, with the spinner hidden and Close offered.
		if (listings != null) {
			if (listings.searchError == null) {
				// The result is stored before the check for an empty list, so it is kept even when
				// nothing is shown.
				Store.addListingsResult(listings.key, listings);

				if ((listings.listings.size() > 0)) {
					Intent listingActivity = new Intent(this, Listings.class);
					// Only the key travels in the intent, and Listings looks the result up from
					// it.
					listingActivity.putExtra("listingsId", listings.key);
					startActivity(listingActivity);
					finish();
				} else {
					progressSpinner.setVisibility(View.GONE);
					cancelButton.setText("Close");
					setTitle("No Results");
					messageText.setText(getString(R.string.search_error_no_listings_found));
				}
			} else {

				progressSpinner.setVisibility(View.GONE);
				cancelButton.setText("Close");

				// The "no_results" error code shows the same text as an empty list. Any other code
				// shows the server's own message.
				if (listings.searchError.code.equals("no_results")) {
					setTitle("No Results");
					messageText.setText(getString(R.string.search_error_no_listings_found));
				} else {
					setTitle("Oops");
					messageText.setText(listings.searchError.message);
				}

			}
		} else {
			messageText.setText(getString(R.string.search_error_generic_message));
			cancelButton.setText("Close");
			setTitle("Oops");
			progressSpinner.setVisibility(View.GONE);
		}

	}

	/**
	 * Fills in a null where, first with the current location name and then with the current
	 * coordinates. If the coordinates map is null or lacks either key, both lat and lon become "".
	 * It also defaults a null or empty searchType to "yp". The query is changed in place and
	 * returned.
	 */
	private ListingsQuery checkQuery(ListingsQuery query) {
		if (query.where == null) {
			// current location or null
			query.where = DeviceLocation.getCurrentLocation();
			if (query.where == null) {
				// current lat/lon or empty strings
				HashMap<String, String> latlon = DeviceLocation.getCurrentLatLon();
				if (latlon != null && latlon.get("lat") != null && latlon.get("lon") != null) {
					query.lat = latlon.get("lat");
					query.lon = latlon.get("lon");
				} else {
					query.lat = "";
					query.lon = "";
				}
			}
		}
		if (query.searchType == null || query.searchType.equals("")) {
			query.searchType = "yp";
		}
		return query;
	}

	/**
	 * A custom locality always wins: it overwrites where and the query counts as valid. Without
	 * one, a null where needs both lat and lon non-null and non-empty. For example, lat "" and lon
	 * "" give 0, which shows "No Location".
	 */
	private int isValidQuery(ListingsQuery query) {
		int response = 1;
		if (DeviceLocation.isCustomLocality()) {
			query.where = DeviceLocation.getCustomLocality();
		} else if (query.where == null) {
			response = (query.lat != null && query.lon != null ? (query.lat.equals("") || query.lon.equals(""))
					? 0
					: 1 : 0);
		}
		return response;
	}

	@Override
	protected void onDestroy() {
		if (listingsSearch != null) {
			listingsSearch.cancel(true);
		}
		super.onDestroy();
	}

}
