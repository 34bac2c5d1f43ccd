/*
 * Shows the saved "history" business listings, in reverse of their stored order, under a "History"
 * header row. A tap stores the listing and opens a profile screen, and a long press offers call or
 * cancel. Both gestures record the picked listing and its adapter index in shared fields, and that
 * index survives recreation through the saved-state bundle. The options menu can clear all history
 * after a confirmation, then reloads the list. Each resume builds a new adapter from storage, and
 * onPause dismisses any open dialog.
 */
package com.zalrera.yp.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrera.wny.R;
import com.zalrera.yp.LocalConfig;
import com.zalrera.movies.model.factory.PhoneStats;
import com.zalrera.yp.YpSettings;
import com.zalrera.yp.model.BusinessListing;
import com.zalrera.yp.model.Store;
import com.zalrera.yp.tracker.TrackerManager;
import com.zalrera.yp.ui.profile.ProfileActivity;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;

public class History extends YpListActivity {

	/**
	 * Id passed to showDialog and matched in onCreateDialog; the built dialog is kept in
	 * contextDialog.
	 */
	protected static final int ITEM_CONTEXT_DIALOG = 1;

	private BusinessListing currentBusinessListing;
	/**
	 * Index into the adapter's data with the header row excluded; onResume uses it to pick the
	 * listing again.
	 */
	private int currentBusinessListingPosition;

	private Dialog contextDialog;
	private Dialog confirmationDialog;
	
	@Inject TrackerManager trackerManager;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, because Android rejects window features requested after
		// the content is set.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.history);
		// The list header shows the screen title, since there is no title bar.
		TextView listingsListHeader = (TextView)LayoutInflater.from(this).inflate(R.layout.listings_list_header, getListView(), false);
		listingsListHeader.setText("History");
		// The header takes list position 0, which both click handlers subtract before reading the
		// adapter.
		getListView().addHeaderView(listingsListHeader, null, false);
		LocalConfig.setAppBarTheme(getWindow().getDecorView());
		getListView().setLongClickable(true);
		bindGlobalEvents();
		bindLocalEvents();
		
	}

	@Override
	protected void onResume() {
		// A fresh adapter is built on every resume, so entries added while another screen was open
		// appear.
		setListAdapter(new ListingsListAdapter(this, getListings()));

		googleTracker.setCustomVar(1, LocalConfig.getApplicationName(), LocalConfig.getApplicationVersion(), 1);
		googleTracker.setCustomVar(2, PhoneStats.getModel(), Build.VERSION.RELEASE, 1);

		googleTracker.trackPageView("/History");

		// Uses the index restored from the saved state, or the one from the last click, to pick
		// the listing from the new adapter.
		currentBusinessListing = (BusinessListing)getListAdapter().getItem(currentBusinessListingPosition);

		super.onResume();
	}

	@Override
	protected void onPause() {
		if (confirmationDialog != null) confirmationDialog.dismiss();
		if (contextDialog != null) contextDialog.dismiss();
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("currentBusinessListingPosition", currentBusinessListingPosition);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		currentBusinessListingPosition = state.getInt("currentBusinessListingPosition", 0);
		super.onRestoreInstanceState(state);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The first history row arrives as position 1 because of the header, and becomes adapter
		// index 0.
		position = position - getListView().getHeaderViewsCount();
		currentBusinessListing = (BusinessListing) getListAdapter().getItem(position);
		currentBusinessListingPosition = position;

		// Put listing into global data
		Store.addBusinessListing(String.valueOf(currentBusinessListing.hashCode()), currentBusinessListing);

		// Launch Profile Screen
		Intent profileIntent = new Intent(this, ProfileActivity.class);
		profileIntent.putExtra("listingId", String.valueOf(currentBusinessListing.hashCode()));
		startActivity(profileIntent);

		super.onListItemClick(l, v, position, id);
	}

	private void bindLocalEvents() {
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
				position = position - getListView().getHeaderViewsCount();
				currentBusinessListing = (BusinessListing) getListAdapter().getItem(position);
				currentBusinessListingPosition = position;
				showDialog(ITEM_CONTEXT_DIALOG);
				// Returning true consumes the long press, so no ordinary item click follows it.
				return true;
			}
		});	
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog popup = null;
		switch (id) {
		case ITEM_CONTEXT_DIALOG:
			// Android builds this dialog once; because its handler reads the fields at click time,
			// later long presses act on the newest pick.
			popup = getContextMenu(currentBusinessListing, currentBusinessListingPosition);
			break;
		default:
			popup = super.onCreateDialog(id);
			break;
		}

		return popup;
	}

	private Dialog getContextMenu(final BusinessListing listing, final int position) {
		// Only call and cancel are offered; history entries are removed through the clear-history
		// menu item.
		final CharSequence[] items = {getString(R.string.call_listing), getString(R.string.cancel_text)};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select an option");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				//call business
				if (items[item].equals(getString(R.string.call_listing))) {
					// ACTION_DIAL opens the dialer with the number filled in; it does not start
					// the call.
					Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+currentBusinessListing.getDetails().getPrettyPhone()));
					trackerManager.initTrackEvent(currentBusinessListing.getUrlGroup().getSerpPhoneCallHit());
					startActivity(callIntent);
				}
				//cancel
				else if (items[item].equals(getString(R.string.cancel_text))) {
					contextDialog.dismiss();
				}
			}
		});
		contextDialog = builder.create();
		return contextDialog;
	}

	private ArrayList<BusinessListing> getListings() {
		ArrayList<BusinessListing> list = new ArrayList<BusinessListing>();
		try {
			list = YpSettings.getSavedBusinessListings("history");
			// Reversal happens in place, so the last stored entry is shown at the top; if the read
			// throws, the empty list above is returned.
			Collections.reverse(list);
		} catch (Exception e) {
			Log.w("History", "error fetching history");
		}
		return list;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater in = getMenuInflater();
		in.inflate(R.menu.menu_savedsearches_history, menu);
	    return super.onCreateOptionsMenu(menu);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case R.id.menu_button_about:
	        Intent aboutIntent = new Intent(this, About.class);
			startActivity(aboutIntent);
			break;
	    case R.id.menu_button_clear_history:
	    	// Stored in a field so that onPause can dismiss it if the screen is paused while it is
	    	// open.
	    	confirmationDialog = new AlertDialog.Builder(History.this)
			.setTitle("Clear History")
			.setMessage("Are you sure you want to clear all history?")
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					try {
						YpSettings.clearAllBusinessListings("history");
					} catch (Exception e) {
						// A failed clear is only printed; the reload below then shows whatever
						// storage still holds.
						e.printStackTrace();
					}

					ListingsListAdapter la = (ListingsListAdapter)getListAdapter();
					// Reloads from storage instead of emptying the adapter directly, so the screen
					// matches what was actually saved.
					la.setListings(getListings());
					la.notifyDataSetChanged();

				}
			})
			.setNegativeButton("No", null)
			.show();
			// Returning true here skips the superclass, unlike the About branch, which falls
			// through to it.
			return true;
	    }
	    return super.onOptionsItemSelected(item);
	}

	
}
