/*
 * Fetches a deals feed and parses it into a DealsResult made of DealListing entries, each holding
 * the DealItem objects for one business. fetchResults builds the URL from the query, reads the
 * response through SearchHelper and keeps its "results" object. A timeout marks the result as
 * timed out, while any other fetch failure leaves it with only its query set. On GOOD_TO_GO it
 * parses the origin placemark and every listing with its items, counts coupons and other deals per
 * listing, and preloads the logo of each listing's first item.
 */
package com.zalrera.yp.search.clients;

import android.content.Context;
import android.text.TextUtils;

import com.zalrera.movies.interfaces.IClient;
import com.zalrera.movies.modelcore.client.YPClient;
import com.zalrera.movies.modelcore.enums.ResponseType;
import com.zalrera.yp.model.DealItem;
import com.zalrera.yp.model.DealListing;
import com.zalrera.yp.model.UrlGroup;
import com.zalrera.yp.model.queries.DealsQuery;
import com.zalrera.yp.model.results.DealsResult;

import java.net.URL;
import java.util.Calendar;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONObject;

import utilities.SearchHelper;
import utilities.UIUtils;
import utilities.Utils;
import utilities.location.Placemark;
import utilities.log.Dlog;

public class DealsClient extends YPClient implements IClient<DealsQuery, DealsResult> {

	private static final String ADDITIONAL = "additional";
	private static final String CLIENT = "client";
	private static final String COUNT = "count";
	private static final String DEALS = "deals";
	private static final String DETAILS = "details";
	private static final String END_DATE = "end_date";
	private static final String END_TIMESTAMP = "end_timestamp";
	private static final String ITEMS = "items";
	private static final String LISTINGS = "listings";
	private static final String OFFER_TYPE = "offer_type";
	private static final String ORIGIN = "origin";
	private static final String PLACEMARK = "placemark";
	private static final String URLS = "urls";

	/**
	 * Replaced at the start of each fetchResults call and returned at the end, so each call
	 * overwrites the previous one.
	 */
	private DealsResult result;

	@Override
	public DealsResult fetchResults(Context context, DealsQuery query) throws Exception {
		result = new DealsResult(query);
		Dlog.d("_API ", "DealsClient- query " + query);

		String requestedUrl = sanitizeURLString(query.getUrlString(context));
		Dlog.d("query", requestedUrl);
		// Building the URL throws MalformedURLException before any network work when the sanitized
		// string is invalid, and this escapes the method.
		URL feed = new URL(requestedUrl);
		JSONObject jsonObj = null;

		try {

			JSONObject response = new JSONObject(SearchHelper.getInputStreamResponse(feed));
			jsonObj = response.getJSONObject("results");
		} catch (TimeoutException e) {
			setTimeoutError(result);
		} catch (Exception e) {
		}

		result.setQuery(query);

		if (jsonObj != null) {
			// getError turns the server status into a ResponseType. Listings are parsed only for
			// GOOD_TO_GO; any other status is returned unchanged.
			result.setResponseType(getError(jsonObj));
			if (result.getResponseType() == ResponseType.GOOD_TO_GO) {
				result.setQueryInfo(getQueryInfo(jsonObj));
				// getJSONObject and getJSONArray throw when origin, deals, listings, placemark,
				// items, details or additional is missing, and these exceptions leave
				// fetchResults, unlike the fetch errors above.
				JSONObject jsonPlacemark = jsonObj.getJSONObject(ORIGIN);
				Placemark p = new Placemark();
				result.setOrigin(p.getPlacemark(jsonPlacemark));
				JSONObject jsonDeals = jsonObj.getJSONObject(DEALS);

				if (jsonDeals != null) {

					JSONArray businessJSON = jsonDeals.getJSONArray(LISTINGS);
					JSONObject json, business;
					JSONArray dealsJSON;

					for (int i = 0; i < businessJSON.length(); i++) {
						json = businessJSON.getJSONObject(i);
						DealListing bus = new DealListing();
						bus.setNumOfDeals(json.optInt(COUNT));
						bus.setClientName(Utils.optString(json, CLIENT));

						p = new Placemark();
						bus.setPlacemark(p.getPlacemark(json.getJSONObject(PLACEMARK)));

						dealsJSON = json.getJSONArray(ITEMS);

						for (int j = 0; j < dealsJSON.length(); j++) {
							business = dealsJSON.getJSONObject(j);
							DealItem item = new DealItem();
							ClientHelper.getBusinessDetails(business.getJSONObject(DETAILS), item.getDetails(), bus.getPlacemark().getCountryCode());

							// The first item of each listing supplies the listing's own details,
							// and its logo is preloaded if non-empty.
							if (j == 0) {
								bus.setDetails(item.getDetails());

								if (!TextUtils.isEmpty(bus.getDetails().getLogo())) {
									UIUtils.preloadImage(context, bus.getDetails().getLogo());
								}
							}

							JSONObject urls = business.optJSONObject(URLS);
							if (urls != null) {
								item.setUrlGroup(UrlGroup.getUrlGroupFromJson(urls));
							}

							JSONObject additionalJSON = business.getJSONObject(ADDITIONAL);

							if (additionalJSON.has(END_TIMESTAMP)) {
								// There is a Single date for the end
								Calendar d = Calendar.getInstance();
								// end_timestamp is in seconds, so it is scaled to milliseconds;
								// for example, 1000 becomes 1000000.
								d.setTimeInMillis(additionalJSON.optLong(END_TIMESTAMP) * 1000);
								item.setEndDate(d);
							}

							item.setEndDateStr(Utils.optString(additionalJSON, END_DATE));

							String dealType = Utils.optString(additionalJSON, OFFER_TYPE);

							// Only an offer_type of exactly "Coupon" counts as a coupon; any other
							// value is counted as a deal.
							if (dealType.equals("Coupon")) {
								bus.setCouponNum(bus.getCouponNum() + 1);

							} else {
								bus.setDealsNum(bus.getDealsNum() + 1);
							}
							item.setDealType(dealType);

							// The URL group is copied only while the listing's own is still null,
							// so the earliest non-null item group is kept.
							if (bus.getUrlGroup() == null) {
								bus.setUrlGroup(item.getUrlGroup());
							}

							bus.getItems().add(item);
						}

						result.getDeals().add(bus);
					}

					// A GOOD_TO_GO response whose listings array is empty is reported as
					// NO_RESULTS.
					if (result.getDeals().size() == 0) {
						result.setResponseType(ResponseType.NO_RESULTS);
					}

				} else {
					ResponseType r = ResponseType.ERROR;
					r.setError("Failure on servers. Please contact us.");
					r.setErrorCode(403);
					result.setResponseType(r);
				}
			}
		}
		return result;
	}
}
