/*
 * Copies one JSON business object into a BusinessDetails in a single pass. DealsClient calls it
 * once for each deal item, passing the country code of that listing's placemark. String fields are
 * read by key through Utils.optString, the price level and rating through optInt and optDouble,
 * and a formatted phone is derived from the raw phone and the given country code.
 */
package com.zalrera.yp.search.clients;

import com.zalrera.movies.modelcore.client.YPClient;
import com.zalrera.yp.model.BusinessDetails;

import org.json.JSONObject;

import utilities.Utils;

class ClientHelper {

	private static final String ID = "id";
	private static final String NAME = "name";
	private static final String PRICE = "price";
	private static final String THUMBNAIL = "thumbnail";
	private static final String BRAND = "brand";
	private static final String BUY_URL = "buy_url";
	private static final String SELLER_NAME = "seller_name";
	private static final String SELLER_PHONE = "seller_phone";
	private static final String SELLER_EMAIL = "seller_email";
	private static final String SELLER_LOGO = "seller_logo";
	private static final String SELLER_HOURS = "seller_hours";
	private static final String SELLER_RATING = "seller_rating";
	private static final String SELLER_PAYMENT = "seller_payment";
	private static final String SELLER_PRICE_LEVEL = "seller_price_level";

	/**
	 * Fills details in place and returns nothing. obj and details are dereferenced directly, so
	 * both must be non-null. A missing price_level gives optInt's default of 0, and a missing
	 * rating gives optDouble's default of NaN.
	 */
	public static void getBusinessDetails(JSONObject obj, BusinessDetails details, String countryCode) {
		details.setBusinessName(Utils.optString(obj, "business_name"));
		details.setDescription(Utils.optString(obj, "description"));
		details.setHours(Utils.optString(obj, "hours"));
		details.setListingBy(Utils.optString(obj, "listing_by"));
		details.setLogo(Utils.optString(obj, "logo"));
		details.setPayment(Utils.optString(obj, "payment"));
		details.setPhone(Utils.optString(obj, "phone"));
		// Reads back the phone stored just above, so it must stay after setPhone or it would
		// format a stale or empty value.
		details.setPrettyPhone(YPClient.getPrettyPhone(details.getPhone(), countryCode));
		details.setPriceLevel(obj.optInt("price_level"));
		details.setRating(obj.optDouble("rating"));
		details.setTagLine(Utils.optString(obj, "tagline"));
		details.setEmail(Utils.optString(obj, "email"));
		details.setId(Utils.optString(obj, ID));
		details.setName(Utils.optString(obj, NAME));
		details.setPrice(Utils.optString(obj, PRICE));
		details.setThumbnail(Utils.optString(obj, THUMBNAIL));
		details.setBrand(Utils.optString(obj, BRAND));
		details.setBuyUrl(Utils.optString(obj, BUY_URL));
		details.setSellerName(Utils.optString(obj, SELLER_NAME));
		details.setSellerPhone(Utils.optString(obj, SELLER_PHONE));
		details.setSellerEmail(Utils.optString(obj, SELLER_EMAIL));
		details.setSellerLogo(Utils.optString(obj, SELLER_LOGO));
		details.setSellerHours(Utils.optString(obj, SELLER_HOURS));
		details.setSellerRating(Utils.optString(obj, SELLER_RATING));
		details.setSellerPayment(Utils.optString(obj, SELLER_PAYMENT));
		details.setSellerPriceLevel(Utils.optString(obj, SELLER_PRICE_LEVEL));
	}

}
