/*
 * Shows a business profile for a deals listing: a map, a table of deal rows, and call, directions,
 * website and add-contact buttons, each action sending tracking URLs through TrackerManager and
 * logging a Flurry event. onCreateView creates the tracker, binds the views and runs setupView,
 * which reads the listing from Directory's store, enables or grays out each button by whether its
 * data is present, and fills the deals table. The click handlers instead read the static listing
 * field, which getDealsListing loads lazily unless setListing supplied it. onBackStackChanged
 * rebuilds the map when this fragment is shown again in the business frame.
 */
package com.zalrera.yp.ui.deals.profile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrera.wny.R;
import com.zalrera.yp.Directory;
import com.zalrera.yp.contacts.ContactAccessor;
import com.zalrera.yp.model.BusinessListing;
import com.zalrera.yp.model.DealItem;
import com.zalrera.yp.model.DealListing;
import com.zalrera.yp.tracker.TrackerManager;
import com.zalrera.yp.ui.maps.MapsFragment;
import com.zalrera.yp.ui.web.WebActivity;
import com.zalrera.yp.utils.UserLocation;
import com.zalrera.yp.utils.UserLocationTools;
import com.zalrera.yp.vaults.NV;
import com.flurry.android.FlurryAgent;

import java.util.List;

import utilities.UIUtils;
import utilities.log.Dlog;

@SuppressWarnings("deprecation")
public class DealsBusinessFragment extends Fragment implements FragmentManager.OnBackStackChangedListener {

	/**
	 * Tag under which the map fragment is added, so initMap can find an existing map instead of
	 * adding a second one.
	 */
	private final String MAP_FRAGMENT_ID = "MAPS";
	public static final String FRAGMENT_TAG = "business";
	private final ContactAccessor mContactAccessor = ContactAccessor.getInstance();
	private ImageView ivCall, ivDirections, ivWebsite;
	private LinearLayout llCall, llDirections, llWebsite, llAddContact, llDealsLayout;
	private TextView tvCall, tvDirections, tvWebsite, tvListingBy;
	private MapsFragment mMapFragment;
	/**
	 * Static, so it is shared by every instance and outlives any one of them; the click handlers
	 * and onBackStackChanged read it, while setupView uses its own local copy from the store.
	 */
	private static DealListing listing;
	private TrackerManager mTrackerManager;
	private FrameLayout flMap;
	/**
	 * Static and only ever set to true here, so once the profile-loaded hits go out they are not
	 * sent again by later instances in the same process.
	 */
	public static boolean PROFILE_HIT = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View layout = inflater.inflate(R.layout.fragment_deals_business, container, false);
		// Created before setupView, because setupView sends tracking events through
		// sendTrackEvent, which uses mTrackerManager.
		mTrackerManager = new TrackerManager();
		bindView(layout);
		setupView(true);
		return layout;
	}

	private void bindView(View v) {
		llCall = (LinearLayout) v.findViewById(R.id.dealprofile_button_call);
		ivCall = (ImageView) v.findViewById(R.id.dealprofile_call_image);
		tvCall = (TextView) v.findViewById(R.id.dealprofile_call_text);
		llAddContact = (LinearLayout) v.findViewById(R.id.dealprofile_button_add_contact);
		llDirections = (LinearLayout) v.findViewById(R.id.dealprofile_button_directions);
		ivDirections = (ImageView) v.findViewById(R.id.dealprofile_directions_image);
		tvDirections = (TextView) v.findViewById(R.id.dealprofile_directions_text);
		llWebsite = (LinearLayout) v.findViewById(R.id.dealprofile_button_website);
		ivWebsite = (ImageView) v.findViewById(R.id.dealprofile_website_image);
		tvWebsite = (TextView) v.findViewById(R.id.dealprofile_website_text);
		llDealsLayout = (LinearLayout) v.findViewById(R.id.dealprofile_deals_table);
		flMap = (FrameLayout) v.findViewById(R.id.dealprofile_map_frame);
		tvListingBy = (TextView) v.findViewById(R.id.profile_listing_by);
	}

	private void setupView(boolean initMap) {
		// This local hides the static field. When the store returns null, nothing below runs and
		// every button keeps its layout defaults.
		DealListing listing = Directory.getStore().getDealsListing(getActivity());
		if (listing != null) {
			// init map with location
			if (initMap) {
				initMap(listing);
			}
			if (!PROFILE_HIT) {
				// If any item's lookup throws, the remaining items are skipped and PROFILE_HIT
				// stays false, so createDealsListing below sends the loaded hit for rows not yet
				// marked. With two items and no failure, two loaded hits go out here and none from
				// createDealsListing.
				try {
					for (DealItem item : listing.getItems()) {
						sendTrackEvent(item.getUrlGroup().getProfileLoadedHit());
					}
					PROFILE_HIT = true;
				} catch (Exception e) {
					// Do nothing.
				}
			}

			// fill deals table with deals
			createDealsListing(llDealsLayout, listing.getItems());

			// disable buttons without data, program button for data
			if (TextUtils.isEmpty(listing.getDetails().getPhone())) {
				grayOutIconAndButton(ivCall, tvCall, llCall);
			}
			else {
				// The listener is attached only when a phone number exists; the grayed-out branch
				// also sets the view unclickable.
				llCall.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onCallClicked(v);
					}
				});
				enableIconAndButton(ivCall, tvCall, llCall);
			}

			if (!listing.getPlacemark().isValidLocation()) {
				grayOutIconAndButton(ivDirections, tvDirections, llDirections);
			}
			else {
				llDirections.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onDirectionsClicked(v);
					}
				});
				enableIconAndButton(ivDirections, tvDirections, llDirections);
			}

			// The website button depends on the first deal's URL only, and is grayed out when
			// there are no deals.
			if (listing.getItems().isEmpty() || TextUtils.isEmpty(listing.getItems().get(0).getUrlGroup().getProfileWebsiteHit())) {
				grayOutIconAndButton(ivWebsite, tvWebsite, llWebsite);
			}
			else {
				llWebsite.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onWebsiteClicked(v);
					}
				});
				enableIconAndButton(ivWebsite, tvWebsite, llWebsite);
			}

			// Add-contact is always enabled; there is no data check for it.
			llAddContact.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onAddContactClicked(v);
				}
			});

			// The listing-by line is shown only for non-empty text and is removed from the layout
			// otherwise.
			if (!TextUtils.isEmpty(listing.getDetails().getListingBy())) {
				tvListingBy.setText(listing.getDetails().getListingBy());
				tvListingBy.setVisibility(View.VISIBLE);
			}
			else {
				tvListingBy.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Clears the table first so a rebuild does not duplicate rows, then adds a divider and a row
	 * for each deal: two deals give four children, in the order divider, row, divider, row.
	 */
	private void createDealsListing(LinearLayout table, List<DealItem> deals) {
		table.removeAllViews();
		for (DealItem item : deals) {
			View ruler = new View(getActivity());
			ruler.setBackgroundColor(getActivity().getResources().getColor(R.color.dividerColor));
			// Height is 1 pixel, since LayoutParams sizes are in pixels.
			table.addView(ruler, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
			// Inflated without a parent, so the row's root layout attributes are not applied; the
			// table's defaults are used when it is added.
			View view = getActivity().getLayoutInflater().inflate(R.layout.list_profile_deal_item, null);
			TextView type = (TextView) view.findViewById(R.id.list_profile_deal_type);
			TextView text = (TextView) view.findViewById(R.id.list_profile_deal_text);
			// A deal type of "Coupon" shows as "Coupon:".
			type.setText(item.getDealType() + ":");
			text.setText(item.getDetails().getTagLine());

			// The flag is kept on the item's URL group, so the coupon hit goes out once per item
			// object, however often the table is rebuilt. The loaded hit is sent here only while
			// PROFILE_HIT is unset.
			if (!item.getUrlGroup().isImpressionHit()) {
				sendTrackEvent(item.getUrlGroup().getProfileCouponHit());
				if (!PROFILE_HIT) {
					sendTrackEvent(item.getUrlGroup().getProfileLoadedHit());
				}
				item.getUrlGroup().setImpressionHit(true);
			}

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The item comes from the row's tag, which setTag below fills before any click
					// can happen.
					DealItem item = (DealItem) v.getTag();

					// Open WebView to the Deal
					String url = item.getUrlGroup().getProfileCouponHit();
					// When the coupon URL is empty, the click falls back to calling; onCallClicked
					// uses the row view only for its context.
					if (!TextUtils.isEmpty(url)) {
						Dlog.d("query", url);
						Intent webViewIntent = new Intent(getActivity(), WebActivity.class);
						webViewIntent.setData(Uri.parse(url));
						startActivity(webViewIntent);
					}
					else {
						// else Make call if no coupon
						onCallClicked(v);
					}

					try {
						FlurryAgent.logEvent("Profile Deals Clicked");
					} catch (Exception e) {
						// Do nothing.
					}
				}
			});
			view.setTag(item);
			table.addView(view);
		}
	}

	/**
	 * Does nothing if a map fragment with the MAPS tag already exists, for example after the
	 * fragment is recreated. Otherwise it adds a non-interactive map only when the placemark is a
	 * valid location and hides the frame when it is not.
	 */
	private void initMap(DealListing business) {
		Dlog.d("DealsBusinessFragment", "CALLED");
		mMapFragment = (MapsFragment) getFragmentManager().findFragmentByTag(MAP_FRAGMENT_ID);
		if (mMapFragment == null) {
			if (business.getPlacemark().isValidLocation()) {
				flMap.setVisibility(View.VISIBLE);
				mMapFragment = new MapsFragment();
				mMapFragment.setPlacemark(business.getPlacemark());
				mMapFragment.setBusinessName(business.getDetails().getBusinessName());
				mMapFragment.setDisableUI(true);
				mMapFragment.setHitUrl(business.getUrlGroup().getProfileMapHit());
				// commit only schedules the transaction, so the map is attached later, not when
				// this line runs.
				getActivity().getSupportFragmentManager().beginTransaction().add(R.id.dealprofile_map_frame, mMapFragment, MAP_FRAGMENT_ID).commit();
			}
			else {
				flMap.setVisibility(View.GONE);
			}
		}
	}

	private void enableIconAndButton(ImageView iv, TextView text, View view) {
		view.setClickable(true);
		UIUtils.setImageAlpha(iv, NV.ENABLED_OPACITY);
		text.setTextColor(Color.BLACK);
	}

	/**
	 * Grays out the button by lowering the icon opacity, lightening the text and making the view
	 * unclickable.
	 */
	private void grayOutIconAndButton(ImageView iv, TextView text, View view) {
		UIUtils.setImageAlpha(iv, NV.DISABLED_OPACITY);
		text.setTextColor(getActivity().getResources().getColor(R.color.profile_lightened_text));
		view.setClickable(false);
	}

	public DealListing getListing() {
		return listing;
	}

	/**
	 * Resets the shared listing so the next getDealsListing reloads it from the store.
	 */
	public static void clear() {
		listing = null;
	}

	/**
	 * Button OnClick functions.
	 */
	void onCallClicked(View view) {
		// With a dialer available, it opens the dialer with the raw phone number; without one, it
		// shows a dialog with the formatted number. In both cases the phone-call hit is sent for
		// every item. Any exception is printed, and the hits after the point of failure are
		// skipped.
		try {
			if (isIntentAvailable(getActivity(), Intent.ACTION_DIAL)) {
				// The return value is ignored because the method also stores the listing in the
				// static field read below.
				getDealsListing(view.getContext());
				final Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + listing.getDetails().getPhone()));
				startActivity(callIntent);
				try {
					FlurryAgent.logEvent("Profile Call Made");
				} catch (Exception e) {
					// Do nothing.
				}
				for (DealItem item : listing.getItems()) {
					sendTrackEvent(item.getUrlGroup().getProfilePhoneCallHit());
				}
			}
			else {
				new AlertDialog.Builder(getActivity(), 3).setTitle(listing.getDetails().getBusinessName())
						.setMessage(listing.getDetails().getPrettyPhone()).setPositiveButton("Dismiss", null).show();
				for (DealItem item : listing.getItems()) {
					sendTrackEvent(item.getUrlGroup().getProfilePhoneCallHit());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Copies details and placemark into a new BusinessListing for ContactAccessor.saveContact. The
	 * add-contact hits go out only if the save does not throw, while the Flurry event is logged
	 * either way.
	 */
	void onAddContactClicked(View view) {
		final BusinessListing list = new BusinessListing();
		getDealsListing(view.getContext());
		list.setDetails(listing.getDetails());
		list.setPlacemark(listing.getPlacemark());
		try {
			mContactAccessor.saveContact(getActivity(), list);
			for (DealItem item : listing.getItems()) {
				sendTrackEvent(item.getUrlGroup().getProfileAddContactHit());
			}
		} catch (Exception e) {
			Toast.makeText(getActivity(), "Could not add contact. Please try again.", Toast.LENGTH_SHORT).show();
		}
		try {
			FlurryAgent.logEvent("Profile Added To Contacts");
		} catch (Exception e) {
			// Do nothing.
		}
	}

	void onDirectionsClicked(View view) {
		UserLocation ul = UserLocation.getCurrentLocation(view.getContext());
		getDealsListing(view.getContext());
		// The directions URL runs from the user's current location to the listing's placemark, and
		// the chooser lets the user pick an app to open it.
		final Uri directionsUrl = Uri.parse(UserLocationTools.getDirectionsUrl(ul, new UserLocation(listing.getPlacemark())));
		final Intent urlIntent = new Intent(Intent.ACTION_VIEW, directionsUrl);
		startActivity(Intent.createChooser(urlIntent, "Directions:"));
		for (DealItem item : listing.getItems()) {
			sendTrackEvent(item.getUrlGroup().getProfileDirectionsHit());
		}

		try {
			FlurryAgent.logEvent("Profile Map Clicked");
		} catch (Exception e) {
			// Do nothing.
		}
	}

	/**
	 * Opens the first deal's website-hit URL in WebActivity, then sends that hit for each item. On
	 * failure it shows a toast and returns, so the Flurry event is not logged.
	 */
	void onWebsiteClicked(View view) {
		try {
			getDealsListing(view.getContext());
			Intent webViewIntent = new Intent(getActivity(), WebActivity.class);
			String url = listing.getItems().get(0).getUrlGroup().getProfileWebsiteHit();
			webViewIntent.setData(Uri.parse(url));
			startActivity(webViewIntent);

			for (DealItem item : listing.getItems()) {
				sendTrackEvent(item.getUrlGroup().getProfileWebsiteHit());
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), "Could not launch activty. Please try again.", Toast.LENGTH_SHORT).show();
			return;
		}

		try {
			FlurryAgent.logEvent("Profile Website Clicked");
		} catch (Exception e) {
			// Do nothing.
		}
	}

	/**
	 * Null or empty URLs are skipped. Errors are printed and never thrown, so one failing hit does
	 * not stop the caller's loop over items.
	 */
	private void sendTrackEvent(String url) {
		try {
			if (!TextUtils.isEmpty(url)) {
				mTrackerManager.initTrackEvent(url);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * True when some activity handles the action with the default category. If the first match's
	 * class name contains "EmptyDialActivity", the list is cleared and the result is false even
	 * when other activities match.
	 */
	private static boolean isIntentAvailable(Context context, String action) {
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(action);
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (list.size() != 0 && list.get(0).activityInfo.name.contains("EmptyDialActivity")) {
			list.clear();
		}
		return list.size() > 0;
	}

	@Override
	public void onBackStackChanged() {
		// Acts only when the fragment in business_frame is a DealsBusinessFragment, that is, when
		// the back stack has returned to this profile.
		if (getFragmentManager().findFragmentById(R.id.business_frame) instanceof DealsBusinessFragment) {
			getDealsListing(getActivity());
			if (listing.getPlacemark().isValidLocation()) {
				flMap.setVisibility(View.VISIBLE);
				// Removes the current map fragment, then posts the creation of a new one to the
				// frame's queue so it runs after this call. The runnable replaces the map and
				// unregisters this listener, so later back-stack changes do not rebuild it again.
				getActivity().getSupportFragmentManager().beginTransaction()
						.remove(getActivity().getSupportFragmentManager().findFragmentById(R.id.dealprofile_map_frame)).commit();
				flMap.post(new Runnable() {
					@Override
					public void run() {
						mMapFragment = new MapsFragment();
						mMapFragment.setPlacemark(listing.getPlacemark());
						mMapFragment.setBusinessName(listing.getDetails().getBusinessName());
						mMapFragment.setDisableUI(true);
						mMapFragment.setHitUrl(listing.getUrlGroup().getProfileMapHit());
						getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.dealprofile_map_frame, mMapFragment, MAP_FRAGMENT_ID).commit();
						getFragmentManager().removeOnBackStackChangedListener(DealsBusinessFragment.this);
					}
				});
			}
			else {
				flMap.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Loads the listing from the store when it wasn't set through setListing.
	 */
	DealListing getDealsListing(Context ctx) {
		// Once loaded, the value stays until clear or setListing changes it.
		if (listing == null) {
			listing = Directory.getStore().getDealsListing(ctx);
		}
		return listing;
	}

	/**
	 * Static, so the listing is set for every instance at once.
	 */
	public static void setListing(DealListing listing) {
		DealsBusinessFragment.listing = listing;
	}

}
