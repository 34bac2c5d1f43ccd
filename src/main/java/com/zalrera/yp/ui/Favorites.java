/*
 * Shows the saved "favorite" business listings under a "Favorites" header row. A tap opens a
 * profile screen, and a long press opens a dialog offering call, delete or cancel. Both gestures
 * record the picked listing and its adapter index in shared fields. The dialog actions read those
 * fields, onResume rebuilds them after reloading the list from YpSettings, and the index survives
 * recreation through the saved-state bundle. Deleting removes the entry from currentListings at
 * that index, writes the list back under "favorite" and refreshes the adapter; onPause dismisses
 * any open dialog.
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

public class Favorites extends YpListActivity {

	/**
	 * Id passed to showDialog and matched in onCreateDialog, which builds the dialog through
	 * getContextMenu.
	 */
	protected static final int FAVORITE_CONTEXT_DIALOG = 1;

	/**
	 * Listing last tapped or long-pressed; the dialog's call and delete actions read it when
	 * clicked, not when built.
	 */
	private BusinessListing currentBusinessListing;
	/**
	 * Index into the adapter's data with the header row excluded, so it also indexes
	 * currentListings.
	 */
	private int currentBusinessListingPosition;

	/**
	 * The same list object backs the adapter, so deleting from it and calling notifyDataSetChanged
	 * updates the rows.
	 */
	private ArrayList<BusinessListing> currentListings;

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

		setContentView(R.layout.favorites);
		LocalConfig.setAppBarTheme(getWindow().getDecorView());
		// The list header shows the screen title, since there is no title bar.
		TextView listingsListHeader = (TextView)LayoutInflater.from(this).inflate(R.layout.listings_list_header, getListView(), false);
		listingsListHeader.setText("Favorites");
		// Added as not selectable, but it still takes list position 0, which the click handlers
		// subtract.
		getListView().addHeaderView(listingsListHeader, null, false);
		bindListViewClickHandler();
		bindGlobalEvents();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the index is kept; onResume looks the listing up again from the reloaded list.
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
		// List positions count the header, so the first favorite arrives as 1 and becomes 1 - 1 =
		// 0 in the adapter.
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

	public void bindListViewClickHandler() {
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
				position = position - getListView().getHeaderViewsCount();
				currentBusinessListing = (BusinessListing) getListAdapter().getItem(position);
				currentBusinessListingPosition = position;
				// Android builds this dialog once through onCreateDialog and reuses it, which
				// works because the actions read the current fields at click time.
				showDialog(FAVORITE_CONTEXT_DIALOG);
				// Returning true consumes the long press, so no ordinary item click follows it.
				return true;
			}
		});	
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog popup = null;
		switch (id) {
		case FAVORITE_CONTEXT_DIALOG:
			popup = getContextMenu();
			break;
		default:
			popup = super.onCreateDialog(id);
			break;
		}

		return popup;
	}

	@Override
	protected void onResume() {

		// Reloaded on every resume, so changes saved while another screen was open show up here.
		currentListings = getListings();

		setListAdapter(new ListingsListAdapter(this, currentListings));
		getListView().setLongClickable(true);

		googleTracker.setCustomVar(1, LocalConfig.getApplicationName(), LocalConfig.getApplicationVersion(), 1);
		googleTracker.setCustomVar(2, PhoneStats.getModel(), Build.VERSION.RELEASE, 1);

		googleTracker.trackPageView("/Favorites");

		ListingsListAdapter la = (ListingsListAdapter)getListAdapter();
		la.setListings(currentListings);
		la.notifyDataSetChanged();

		// The restored index may exceed a list that has since shrunk; for example, index 5 with 3
		// favorites keeps the previous listing.
		if (currentBusinessListingPosition < getListAdapter().getCount())
			currentBusinessListing = (BusinessListing)getListAdapter().getItem(currentBusinessListingPosition);
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Dialogs are dismissed on pause so none stays tied to a window that is going away.
		if (confirmationDialog != null) confirmationDialog.dismiss();
		if (contextDialog != null) contextDialog.dismiss();
		super.onPause();
	}

	private Dialog getContextMenu() {
		// Choices are matched by label text in onClick, so their order can change without touching
		// the handler.
		final CharSequence[] items = {getString(R.string.call_listing), getString(R.string.delete_favorite), getString(R.string.cancel_text)};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select an option");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (items[item].equals(getString(R.string.delete_favorite))) {
					confirmationDialog = new AlertDialog.Builder(Favorites.this)
					.setTitle("Delete Record")
					.setMessage("Are you sure you want to delete '" + currentBusinessListing.getDetails().getBusinessName() + "'?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Removes by the stored index, which matches currentListings because
							// the adapter shows that same list.
							currentListings.remove(currentBusinessListingPosition);
							// A failed save is only printed, and the item is still gone from the
							// list on screen.
							try {
								YpSettings.saveUpdatedList(currentListings, "favorite");
							} catch (Exception e) {
								e.printStackTrace();
							}

							ListingsListAdapter la = (ListingsListAdapter)getListAdapter();
							la.setListings(currentListings);
							la.notifyDataSetChanged();
						}
					})
					.setNegativeButton("No", null)
					.show();
				}
				//call business
				else if (items[item].equals(getString(R.string.call_listing))) {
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
			// If reading throws, the empty list made above is returned and the screen shows no
			// rows.
			list = YpSettings.getSavedBusinessListings("favorite");
		} catch (Exception e) {
			Log.w("Favorites", "error fetching favorites");
		}
		return list;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater in = getMenuInflater();
		in.inflate(R.menu.menu_savedsearches_favorites, menu);
	    return super.onCreateOptionsMenu(menu);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    // Every item, including About, is still passed to the superclass afterward.
	    case R.id.menu_button_about:
	        Intent aboutIntent = new Intent(this, About.class);
			startActivity(aboutIntent);
	        break;
	    }
	    return super.onOptionsItemSelected(item);
	}
	
}
