/*
 * Shows one deal's detail page: its tag line, its expiry date in the device's date format, an
 * optional disclaimer, and a button. For deals of type "Coupon" the button opens the coupon URL in
 * WebActivity; for any other type it dials the business. The item and listing are static fields
 * set through setItem and setListing before the view is created, and they are shared by all
 * instances. onSaveInstanceState puts both into the bundle, and onCreateView restores them when
 * the fragment is recreated, overwriting the statics. setupView needs item to be non-null, while
 * listing is read only when the call button is clicked.
 */
package com.zalrera.yp.ui.deals.profile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalrera.wny.R;
import com.zalrera.yp.model.DealItem;
import com.zalrera.yp.model.DealListing;
import com.zalrera.yp.ui.web.WebActivity;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;

import java.util.List;

public class DealsDetailsFragment extends Fragment {

	public static final String FRAGMENT_TAG = "details";

	/**
	 * Bundle keys that onSaveInstanceState and onCreateView must use identically.
	 */
	private final String EXTRA_LISTING = "listings";
	private final String EXTRA_ITEM = "item";

	private TextView tvDetails, tvExpires, tvDisclaimer;
	private Button bCoupon;

	/**
	 * Static, so setItem on any instance changes what every instance displays.
	 */
	private static DealItem item;
	private static DealListing listing;

	public DealsDetailsFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the root's layout attributes are not applied.
		final View layout = inflater.inflate(R.layout.fragment_deal_profile, null, false);
		bindView(layout);

		// Restoring has to happen before setupView, which reads item straight away.
		if (savedInstanceState != null) {
			listing = (DealListing) savedInstanceState.getSerializable(EXTRA_LISTING);
			item = (DealItem) savedInstanceState.getSerializable(EXTRA_ITEM);
		}

		setupView(layout);

		try {
			FlurryAgent.logEvent("Deals Item Viewed");
		} catch (Exception e) {

		}

		return layout;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The casts back in onCreateView rely on both objects being stored here as Serializable
		// values.
		outState.putSerializable(EXTRA_LISTING, listing);
		outState.putSerializable(EXTRA_ITEM, item);
	}

	private void bindView(View layout) {
		this.tvDetails = (TextView) layout.findViewById(R.id.fragment_deal_profile_details);
		this.tvExpires = (TextView) layout.findViewById(R.id.fragment_deal_profile_expire_date);
		this.tvDisclaimer = (TextView) layout.findViewById(R.id.fragment_deal_profile_disclaimer);

		this.bCoupon = (Button) layout.findViewById(R.id.fragment_deal_profile_code_button);
	}

	private void setupView(View layout) {
		tvDetails.setText(item.getDetails().getTagLine());

		// format our Date object into a pretty date
		if (item.getEndDate() != null) {
			// getDateFormat follows the user's locale and date settings.
			tvExpires.setText(DateFormat.getDateFormat(getActivity()).format(item.getEndDate().getTime()));
		}
		else {
			tvExpires.setText("Unspecified");
		}

		if (!TextUtils.isEmpty(item.getDetails().getDescription())) {
			tvDisclaimer.setText(item.getDetails().getDescription());
		}
		else {
			// Hide disclaimer section completely
			layout.findViewById(R.id.fragment_deal_profile_disclaimer_title).setVisibility(View.GONE);
		}

		// The match is exact and case-sensitive; every other deal type gets the call button.
		if (item.getDealType().equals("Coupon")) {
			// Show coupon button, opens the deal
			bCoupon.setVisibility(View.VISIBLE);

			bCoupon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Open WebView to the Deal
					Intent webViewIntent = new Intent(getActivity(), WebActivity.class);
					String url = item.getUrlGroup().getProfileCouponHit();
					webViewIntent.setData(Uri.parse(url));
					startActivity(webViewIntent);
					try {
						FlurryAgent.logEvent("Profile Deals Clicked");
					} catch (Exception e) {
						// Do nothing.
					}
				}
			});

			bCoupon.setText(R.string.deal_profile_get_deal);
		}
		else {
			// Show Deal button, will make call
			bCoupon.setText(R.string.deal_profile_call_on_coupon);
			bCoupon.setVisibility(View.VISIBLE);

			bCoupon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						final Intent callIntent;

						if (isIntentAvailable(getActivity(), Intent.ACTION_DIAL)) {
							// Prefers the formatted number and falls back to the raw one only when
							// the formatted one is null, not when it is empty.
							callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + (listing.getDetails().getPrettyPhone() == null ? listing.getDetails().getPhone() : listing.getDetails().getPrettyPhone())));
							getActivity().startActivity(callIntent);
						}
						else {
							new AlertDialog.Builder(getActivity(), 3).setTitle(listing.getDetails().getBusinessName())
									.setMessage(listing.getDetails().getPrettyPhone() == null ? listing.getDetails().getPhone() : listing.getDetails().getPrettyPhone())
									.setPositiveButton("Dismiss", null).show();
						}
					} catch (Exception e) {
						// Failures are reported to Crashlytics, and the return skips the Flurry
						// event.
						Crashlytics.logException(e);
						return;
					}
					try {
						FlurryAgent.logEvent("Deals called");
					} catch (Exception e) {
						// Do nothing.
					}
				}
			});
		}
	}

	public DealItem getItem() {
		return item;
	}

	public void setItem(DealItem item) {
		DealsDetailsFragment.item = item;
	}

	public DealListing getListing() {
		return listing;
	}

	public void setListing(DealListing listing) {
		DealsDetailsFragment.listing = listing;
	}

	/**
	 * Resets both shared fields, so setItem has to run again before a new view is created.
	 */
	public static void clear() {
		item = null;
		listing = null;
	}

	/**
	 * Same check as in DealsBusinessFragment: a first match whose class name contains
	 * "EmptyDialActivity" counts as no dialer, so the call button shows a dialog instead.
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

}
