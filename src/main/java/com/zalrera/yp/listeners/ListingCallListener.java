/*
 * Click listener for a listing's phone control. While the ListingFragment side menu is out, a
 * click only resets selectedMenu and calls startAnimation on the fragment instance. Otherwise it
 * reads the ListingPhoneInfoItem from the clicked view's tag and checks whether a dialer can
 * handle ACTION_DIAL. If one can, it tracks the phone URL and opens the dialer with the pretty
 * number. If not, it shows the number in a dialog and tracks the reveal URL. A Flurry event is
 * logged afterwards unless an exception occurred.
 */
package com.zalrera.yp.listeners;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.zalrera.yp.flurry.FlurryEvents;
import com.zalrera.yp.model.listModel.ListingPhoneInfoItem;
import com.zalrera.yp.tracker.TrackerManager;
import com.zalrera.yp.ui.listing.ListingFragment;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;

import java.util.List;

/**
 * Responsible for initiating a phone call and launching the correct app for 
 * submitting a call 
 */
public class ListingCallListener implements View.OnClickListener {

	private final TrackerManager trackerManager;
	private final Context ctx;

	public ListingCallListener(Context context, TrackerManager trackerManager) {		
		this.ctx = context;
		this.trackerManager = trackerManager;	
	}

	@Override
	public void onClick(View v) {

		try {

			if(ListingFragment.menuOut){	
				ListingFragment.selectedMenu = 0;
				ListingFragment.getInstance().startAnimation();
			} else {

				// The view's tag must be a ListingPhoneInfoItem; any other type throws here and
				// ends in the catch below.
				ListingPhoneInfoItem item = (ListingPhoneInfoItem) v.getTag();

				boolean isCallable = false;

				if (isIntentAvailable(ctx, Intent.ACTION_DIAL)) {
					isCallable = true;
				}

				if (isCallable) {
					//start call application
					Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + item.getPrettyPhone()));

					// Tracking happens before startActivity, so the event is still tracked if
					// launching the dialer then fails.
					trackerManager.initTrackEvent(item.getPhoneUrl());

					ctx.startActivity(callIntent);
				} else {
					new AlertDialog.Builder(ctx, AlertDialog.THEME_HOLO_LIGHT)
					.setTitle(item.getBusinessName()) 
					.setMessage(TextUtils.isEmpty(item.getPrettyPhone()) ? item.getPhoneNumber() : item.getPrettyPhone())
					.setPositiveButton("Dismiss", null)
					.show();

					trackerManager.initTrackEvent(item.getRevealUrl());
				}
			}

		} catch (Exception ex) {
		    // Returning here skips the Flurry event below, so failed clicks are not counted as
		    // calls.
		    Crashlytics.logException(ex);
		    return;
		}

        // Reached by both branches, including the menu-out case, and any logging failure is
        // ignored.
        try {
            FlurryAgent.logEvent(FlurryEvents.LISTING_SERP_CALL);
        } catch (Exception ex) {
        }

	}

	/**
	 * Determines if the user's device is capable of making phone calls
	 * @param context Activity's context
	 * @param action Intent action
	 * @return boolean if capable
	 */
	boolean isIntentAvailable(Context context, String action) {
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(action);
		List<ResolveInfo> list =
				packageManager.queryIntentActivities(intent,
						PackageManager.MATCH_DEFAULT_ONLY);
		// The size check keeps get(0) from throwing on an empty result.
		if(list.size() != 0){
			// If the first matching activity's class name contains EmptyDialActivity, the device
			// is treated as unable to dial, even when other handlers follow it in the list.
			if(list.get(0).activityInfo.name.contains("EmptyDialActivity")){
				list.clear();
			}
		}
		return list.size() > 0;
	}

}
