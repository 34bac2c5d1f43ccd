/*
 * Shows deal listings as rows with a logo, the business name, two address lines, a
 * deals-and-coupons summary and the distance. getCount and getItem read the deals field, not the
 * superclass list. While binding a row, getView sends each deal item's SERP impression URL to
 * TrackerManager, at most once per item.
 */
package com.zalrera.yp.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrera.wny.R;
import com.zalrera.yp.model.DealItem;
import com.zalrera.yp.model.DealListing;
import com.zalrera.yp.tracker.TrackerManager;

import java.util.List;

import utilities.UIUtils;

public class DealsAdapter extends ArrayAdapter<DealListing> {
	
	/**
	 * Static, so all DealsAdapter instances share it, and each constructor call replaces it.
	 */
	private static TrackerManager trackerManager;

	/**
	 * Starts as the list given to the superclass, but setDeals can repoint it.
	 */
	private List<DealListing> deals = null;

	public DealsAdapter(Context context, int resource, List<DealListing> objects) {
		super(context, resource, objects);
		
		trackerManager = new TrackerManager();
		deals = objects;
	}

	@Override
	public int getCount() {
		int size = 0;
		// A null list throws inside size(), so the catch leaves 0 rows.
		try {
			size = deals.size();
		} catch (Exception e) {
			// ignore. Assume a null new list.
		}
		return size;
	}

	@Override
	public DealListing getItem(int position) {
		DealListing item = null;
		try {
			item = deals.get(position);
		} catch (Exception e) {
			// ignore.
		}
		return item;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		// Load in the layout to be reused.
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(R.layout.list_deals_listing, null);
		}

		// get the business item
		DealListing dl = getItem(position);

		// set the view for row
		ImageView ivLogo = (ImageView) view.findViewById(R.id.list_deals_image);
		TextView tvName = (TextView) view.findViewById(R.id.list_deals_name);
		TextView tvAddress1 = (TextView) view.findViewById(R.id.list_deals_address);
		TextView tvAddress2 = (TextView) view.findViewById(R.id.list_deals_address2);
		TextView tvCouponInfo = (TextView) view.findViewById(R.id.list_deals_coupon_text);
		TextView tvDistance = (TextView) view.findViewById(R.id.list_deals_distance);

		// set the image
		UIUtils.setImage(ivLogo, dl.getDetails().getLogo(), false);

		// Fire SERP Impression Hit
		for(DealItem item: dl.getItems()){
			
			// The flag is stored on the item, not the view, so scrolling back to a recycled row
			// does not fire again.
			if(!TextUtils.isEmpty(item.getUrlGroup().getSerpImpressionHit()) && !item.getUrlGroup().isImpressionHit()){
				
				// Init fire impression hit
				trackerManager.initTrackEvent(item.getUrlGroup().getSerpImpressionHit());
				
				// Sets impression hit to true to avoid double fires
				item.getUrlGroup().setImpressionHit(true);
				
			}
			
		}
		
		// name
		tvName.setText(dl.getDetails().getBusinessName());

		// address
		tvAddress1.setText(dl.getPlacemark().getAddress1());
		tvAddress2.setText(dl.getPlacemark().getAddress2());
		
		// coupon info
		StringBuilder strbud = new StringBuilder();
		
		strbud.append("Offering ");
		// If both counts are positive, both words are plural: 2 and 3 give "Offering 2 deals and 3
		// coupons". Otherwise only one kind is named: dealsNum 1 gives "Offering 1 deal", and
		// dealsNum 0 with couponNum 2 gives "Offering 2 coupons".
		if (dl.getDealsNum() > 0 && dl.getCouponNum() > 0) {
			strbud.append(dl.getDealsNum() + " deals and " + dl.getCouponNum() + " coupons");
		} else if (dl.getDealsNum() > 0) {
			strbud.append(dl.getDealsNum() + " deal");
			if (dl.getDealsNum() > 1) strbud.append("s");
		} else {
			strbud.append(dl.getCouponNum() + " coupon");
			if (dl.getCouponNum() > 1) strbud.append("s");
		}

		tvCouponInfo.setText(strbud.toString());
		
		// distance
		UIUtils.setUpDistanceText(tvDistance, dl.getPlacemark().getDistance());

		return view;
	}

	public List<DealListing> getDeals() {
		return deals;
	}

	/**
	 * Changes only this field and does not call notifyDataSetChanged, so rows update only when the
	 * caller triggers a refresh.
	 */
	public void setDeals(List<DealListing> deals) {
		this.deals = deals;
	}
}
