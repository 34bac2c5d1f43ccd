/*
 * Binds a list of business listings to recycled rows that show the name, address, distance,
 * rating, coupon icon and call button. Each row's click opens ProfileActivity with the listing
 * placed in Store, and its call button either dials or shows the number. Google Analytics and
 * TrackerManager hits record impressions, calls and reveals. The impression flag stored on each
 * listing's URL group ties getView's tracking to the model instead of the recycled view, so one
 * listing is counted once however often it is redrawn.
 */
package com.zalrera.yp.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrera.wny.R;
import com.zalrera.yp.LocalConfig;
import com.zalrera.movies.model.factory.PhoneStats;
import com.zalrera.yp.model.BusinessListing;
import com.zalrera.yp.model.Store;
import com.zalrera.yp.tracker.TrackerManager;
import com.zalrera.yp.ui.profile.ProfileActivity;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.inject.Inject;

import java.util.List;

public class ListingsListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Started in the constructor with the configured tracking code; every impression and call
	 * event in this adapter goes through this one instance.
	 */
	protected GoogleAnalyticsTracker googleTracker;
	/**
	 * The constructor assigns a new TrackerManager here. Its initTrackEvent receives the hit
	 * strings carried by each listing's URL group.
	 */
	@Inject
	private TrackerManager trackerManager;
	private BusinessListing currentBusinessListing;

	private List<BusinessListing> listings;

	public ListingsListAdapter(Context c, List<BusinessListing> newListings) {
		mContext = c;
		googleTracker = GoogleAnalyticsTracker.getInstance();
		googleTracker
				.start(LocalConfig.getGoogleTrackerCode(), mContext);
		trackerManager = new TrackerManager();
		setListings(newListings);
	}

	/**
	 * Only swaps the list reference; no change notification is sent from here.
	 */
	public void setListings(List<BusinessListing> newListings) {
		listings = newListings;
	}
	

	/**
	 * Unlike getItem, this throws for an out-of-range index or a null list, because it calls get
	 * directly.
	 */
	public BusinessListing getListing(int listingIndex) {
		return listings.get(listingIndex);
	}
	
	/**
	 * Builds or rebinds a row, sets its texts and icons, and sends impression hits. It attaches
	 * fresh click listeners on every call so that a recycled row acts on the listing it now shows.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {

		BusinessListing listing = getListing(position);
		
		RelativeLayout listItem;

		// Reuse assumes the list_item layout's root is a RelativeLayout, since the recycled view
		// is cast without a check.
		if (convertView != null) {
			listItem = (RelativeLayout) convertView;
		} else {
			listItem = (RelativeLayout) LayoutInflater.from(mContext)
					.inflate(R.layout.list_item, parent, false);
		}
		
		TextView name = (TextView) listItem.findViewById(R.id.coName);
		name.setText(listing.getDetails().getBusinessName());
		
		TextView address = (TextView) listItem.findViewById(R.id.coAddress);
		address.setText(listing.getPlacemark().getThoroughfare());

		TextView where = (TextView) listItem.findViewById(R.id.coWhere);
		where.setText(listing.getPlacemark().getAddress2());
		
		TextView distance = (TextView) listItem.findViewById(R.id.coDistance);
		distance.setText(listing.getPlacemark().getDistance());

		RatingBar bar = (RatingBar) listItem.findViewById(R.id.small_ratingbar);
		// A rating of 0 or less hides the bar entirely rather than showing empty stars.
		if (listing.getDetails().getRating() > 0.0)
		{
			bar.setVisibility(View.VISIBLE);
			bar.setRating((float) listing.getDetails().getRating());
		} else {
			bar.setVisibility(View.GONE);
		}

	    ImageView coupon = (ImageView) listItem.findViewById(R.id.list_coupon);
	    // The coupon icon appears only when the profile coupon hit is neither null nor the empty
	    // string.
	    if (listing.getUrlGroup().getProfileCouponHit() == null)
	    {
	    	coupon.setVisibility(View.GONE);
	    } else if (listing.getUrlGroup().getProfileCouponHit().equals("")) {
	    	coupon.setVisibility(View.GONE);
	    } else {
	    	coupon.setVisibility(View.VISIBLE);
	    }
		
		
		// Featured rows replace the distance with the label "Featured" and hide the rating even
		// when it is positive.
		if (listing.getDetails().isFeatured()) {
			distance.setText("Featured");
			bar.setVisibility(View.GONE);
			// The hit is sent only when a non-empty impression URL exists and the listing is not
			// yet marked. Setting the flag on the model stops scrolling back to the row from
			// sending a second impression.
			if (listing.getUrlGroup().getSerpImpressionHit()  != null && !listing.getUrlGroup().getSerpImpressionHit().equals("") && ! listing.getUrlGroup().isImpressionHit())
			{
				googleTracker.trackEvent("Featured",
						"Impression", "Results", 1);
				trackerManager.initTrackEvent(listing.getUrlGroup().getSerpImpressionHit());
				getListing(position).getUrlGroup().setImpressionHit(true);
			}
		} else {
			// A distance of "-1" (any case) is shown as blank.
			if (listing.getPlacemark().getDistance().equalsIgnoreCase("-1")) {
				distance.setText("");
			} else {
				distance.setText(listing.getPlacemark().getDistance());
			}
			if (listing.getUrlGroup().getSerpImpressionHit()  != null && !listing.getUrlGroup().getSerpImpressionHit().equals("") && ! listing.getUrlGroup().isImpressionHit())
			{
				googleTracker.trackEvent("Organic",
						"Impression", "Results", 1);
				trackerManager.initTrackEvent(listing.getUrlGroup().getSerpImpressionHit());
				getListing(position).getUrlGroup().setImpressionHit(true);
			}
		}

		RelativeLayout item = (RelativeLayout) listItem
				.findViewById(R.id.list_item);
		item.setLongClickable(true);
		// The position is stored on the view so the click listener reads it at click time, and it
		// is re-tagged on each bind as rows are recycled.
		item.setTag(position);
		item.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				final BusinessListing currentBusinessListing = getListing(position);
				
				Intent profileIntent = new Intent(mContext, ProfileActivity.class);
				// The "event" extra depends on the hosting activity's exact class: History,
				// Favorites, or else Featured or Organic by the listing's flag.
				if (mContext.getClass() == History.class)
				{
					profileIntent.putExtra("event","History");
				} else if (mContext.getClass() == Favorites.class)
				{
					profileIntent.putExtra("event","Favorite");
				} else {
					if (currentBusinessListing.getDetails().isFeatured()) {
						profileIntent.putExtra("event","Featured");
					} else {
						profileIntent.putExtra("event","Organic");
					}
				}
				// The listing is put into Store under its hashCode as a string, and that same
				// string is sent as the listingId extra.
				Store.addBusinessListing(
						String.valueOf(currentBusinessListing.hashCode()),
						currentBusinessListing);
				profileIntent.putExtra("listingId",
						String.valueOf(currentBusinessListing.hashCode()));
				mContext.startActivity(profileIntent);

			}
		});
		
        // Captured at bind time for the call listener, which therefore acts on this row's listing
        // without looking it up by tag.
        final BusinessListing currentBusinessListing = getListing(position);
        
        ImageButton btnCall = (ImageButton) listItem.findViewById(R.id.btnListCall);
		btnCall.setTag(position);
		btnCall.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				try
				{

					// Custom variables are set before the event so it carries the application name
					// and version in slot 1 and the device model and OS release in slot 2.
					googleTracker.setCustomVar(1,
							LocalConfig.getApplicationName(),
							LocalConfig.getApplicationVersion(),
							1);
					googleTracker.setCustomVar(2,
							PhoneStats.getModel(),
							android.os.Build.VERSION.RELEASE,
							1);					
					
					int position = (Integer) v.getTag();
					// With a dialer present, ACTION_DIAL opens it with "tel:" plus the pretty
					// phone filled in; the user still confirms the call.
					if (isIntentAvailable(mContext, Intent.ACTION_DIAL)) {
						Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
								+ currentBusinessListing.getDetails().getPrettyPhone()));
						
						if (mContext.getClass() == History.class)
						{
							googleTracker.trackEvent("History",
									"Phone Call", "/Results", 1);
						} else if (mContext.getClass() == Favorites.class)
						{
							googleTracker.trackEvent("Favorite",
									"Phone Call", "/Results", 1);
						} else {
							if (currentBusinessListing.getDetails().isFeatured()) {
								googleTracker.trackEvent("Featured",
										"Phone Call", "/Results", 1);
							} else {
								googleTracker.trackEvent("Organic",
										"Phone Call", "/Results", 1);
							}
						}
						trackerManager.initTrackEvent(currentBusinessListing.getUrlGroup().getSerpPhoneCallHit());
						mContext.startActivity(callIntent);
					} else {
						
						

						// With no dialer, a dialog shows the number instead, using the pretty
						// phone or the raw phone when the pretty one is null.
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext)
								.setTitle(currentBusinessListing.getDetails().getBusinessName())
								.setMessage(
										(currentBusinessListing.getDetails().getPrettyPhone() == null) ? currentBusinessListing.getDetails().getPhone()
												: currentBusinessListing.getDetails().getPrettyPhone())
								.setPositiveButton("Dismiss", null);
						alertDialog.show();
						if (currentBusinessListing.getDetails().isFeatured()) {
							googleTracker.trackEvent("Featured",
									"Phone Reveal", "/Results", 1);
						} else {
							googleTracker.trackEvent("Organic",
									"Phone Reveal", "/Results", 1);
						}
						trackerManager.initTrackEvent(currentBusinessListing.getUrlGroup().getSerpPhoneRevealHit());
					}
					
				} catch (Exception e) {
					// Any exception during the click is only printed, so a failed call or dialog
					// leaves the row unchanged.
					e.printStackTrace();
				}
			}
		});
		
		// The call button is hidden when the pretty phone is null or empty, even if a raw phone
		// exists.
		if (currentBusinessListing.getDetails().getPrettyPhone() == null || currentBusinessListing.getDetails().getPrettyPhone().equals("")) {
			btnCall.setVisibility(View.GONE);
		}
		else
		{
			btnCall.setVisibility(View.VISIBLE);
		}
		
		return listItem;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns null for a null list or an out-of-range index instead of throwing, by catching
	 * IndexOutOfBoundsException.
	 */
	public BusinessListing getItem(int position) {
		BusinessListing listing = null;
		try {
			listing = listings != null ? listings.get(position) : null;
		} catch (IndexOutOfBoundsException e) {
		}
		return listing;
	};

	public int getCount() {
		// A null list counts as empty, so the list view shows no rows.
		return listings != null ? listings.size() : 0;
	}
	
    /**
     * Resolves activities for the action with MATCH_DEFAULT_ONLY. If the first match's activity
     * class name contains "EmptyDialActivity", the list is cleared and the action counts as
     * unavailable. For example, one match named with that text gives false, while one match named
     * otherwise gives true.
     */
    public static boolean isIntentAvailable(Context context, String action) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        
        if (list.size() != 0) {
        	String packageName = list.get(0).activityInfo.name;
        	if (packageName.contains("EmptyDialActivity")) {
        		list.clear();
        	}
        }
        
        return list.size() > 0;
    }

}
