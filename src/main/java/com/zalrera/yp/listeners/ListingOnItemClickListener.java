/*
 * Opens a business profile when a row of the listing list is tapped. onItemClick takes the
 * BusinessListing at the tapped position from the adapter. While the ListingFragment side menu is
 * out, it only resets and animates the menu. Otherwise it calls sendToProfile and then removes the
 * list's item click listener. sendToProfile sets Crashlytics keys, saves the listing to the shared
 * store and to history storage, and starts ProfileActivity with the listing id plus optional
 * featured and freshClick extras.
 */
package com.zalrera.yp.listeners;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.zalrera.yp.Directory;
import com.zalrera.yp.flurry.FlurryEvents;
import com.zalrera.yp.listings.ListingsFinder;
import com.zalrera.yp.model.BusinessListing;
import com.zalrera.yp.storage.ListingsStorage;
import com.zalrera.yp.ui.adapters.ListingAdapter;
import com.zalrera.yp.ui.listing.ListingFragment;
import com.zalrera.yp.ui.profile.ProfileActivity;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;

import utilities.log.Dlog;

/**
 * onclick listener for when someone clicks on a listing in the listing tab
 */
public class ListingOnItemClickListener implements AdapterView.OnItemClickListener {

	private final static boolean DEBUG_METHOD_CALLS = false;
    public final static boolean DEBUG_THIS = false;

	private static final String CLASS_NAME = ListingOnItemClickListener.class.getName();

	private ListingAdapter mAdapter;

	public ListingOnItemClickListener(ListingAdapter adapter) {
		this.mAdapter = adapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Dlog.d("ListingOnItemClickListener", String.valueOf(view.getTag()));
        if (mAdapter != null) {
			BusinessListing currentBusinessListing = mAdapter.getItem(position);
			if (currentBusinessListing != null) {
				if(ListingFragment.menuOut) {
					ListingFragment.selectedMenu = 0;
					ListingFragment.getInstance().startAnimation();
				} else {
					sendToProfile(parent.getContext(), position, currentBusinessListing, view);
					// Removing the listener stops repeated taps from starting several profile
					// screens; something must set it again before the list reacts to taps.
					parent.setOnItemClickListener(null);
				}
			}
		}
	}

	/**
	 * send item to the profile activity (going from the listing fragment to the profile activity)
	 * @param ctx activity's context
	 * @param position position in the list
	 * @param currentBusinessListing clicked business listing
	 * @param v view
	 */
	public static void sendToProfile(final Context ctx, final int position, BusinessListing currentBusinessListing, final View v) {

		Dlog.d(CLASS_NAME + ".sendToProfile()", "CALLED", DEBUG_METHOD_CALLS);
		Intent profileIntent = new Intent(ctx, ProfileActivity.class);

		// getDetails() must be non-null here, since only setUpCrashlyticsKeys swallows a failure
		// from it.
		if (currentBusinessListing.getDetails().isFeatured()) {
			profileIntent.putExtra("featured", "Featured");
		}

		setUpCrashlyticsKeys(ctx, currentBusinessListing);

		Directory.getStore().saveBusinessListing(ctx, currentBusinessListing);

		ProfileActivity.FEATURED_LISTINGS = null;

		// An OutOfMemoryError while writing history is printed, and the profile still opens.
		try {
			ListingsStorage.saveBusinessListing(ctx, currentBusinessListing, "history");
		} catch (OutOfMemoryError oome) {
			oome.printStackTrace();
		}

		profileIntent.putExtra("listingId", String.valueOf(currentBusinessListing.getId()));

		// Keyed by list position, not listing id. For example, once position 3 has been opened, a
		// different listing later shown at position 3 gets no freshClick extra.
		if (!ListingsFinder.getClickedListings().contains(position)) { // first time to look up this listing so log the view
			profileIntent.putExtra("freshClick", true);
			ListingsFinder.getClickedListings().add(position);
		}
		ctx.startActivity(profileIntent);

        try {
            FlurryAgent.logEvent(FlurryEvents.PROFILE_VIEWED);
        } catch (Exception ex) {
        }

	}
    /**
     * Each key is set in its own try, so one failing getter, such as null details, does not stop
     * the remaining keys.
     */
    private static void setUpCrashlyticsKeys(final Context ctx, final BusinessListing bl) {
        try {
            Crashlytics.setString("BusinessId", bl.getId());
		} catch (Exception e) {	}

		try {
            Crashlytics.setString("Provider", bl.getProviderName());
		} catch (Exception e) {	}

		try {
            Crashlytics.setString("isFeatured", "" + bl.getDetails().isFeatured());
		} catch (Exception e) {	}

        Crashlytics.setString("LastProfileHit", null);//Remove data upon opening new listing
	}
}
