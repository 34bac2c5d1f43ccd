/*
 * Fetches a user query's JSON through a Volley-backed helper and turns its "results" object into a
 * UserResult. fetchResults builds the result, makes the request, then checks the error block with
 * the inherited getError. On success it hands the users object's uid to the Directory stats and
 * stores the next-page URL and success flag in the result. An error response is rewritten as ERROR
 * with code 400 and a user-facing message. A timeout is marked through the inherited
 * setTimeoutError, and any other failure returns the result without a parsed response.
 */
package com.zalrera.movies.modelcore.client;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalrera.yp.Directory;
import com.zalrera.movies.Utilities;
import com.zalrera.movies.interfaces.IClient;
import com.zalrera.movies.modelcore.enums.ResponseType;
import com.zalrera.yp.model.queries.UserQuery;
import com.zalrera.yp.model.results.UserResult;

import java.net.URL;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

import utilities.Utils;
import utilities.log.Dlog;

/**
 * Most of the string constants are JSON keys, and only some of them are read by this class.
 */
public class UserClient extends YPClient implements IClient<UserQuery, UserResult> {

	private static URL feed;

	private static final String LATEST_ANDROID_VERISON = "latest_android_version";
	private static final String NUM_FEATURED_LISTING = "featured_listings_number";
	private static final String FEATURED_LISTINGS_COLOR_A = "featured_listings_color_a";
	private static final String FEATURED_LISTINGS_COLOR_R = "featured_listings_color_r";
	private static final String FEATURED_LISTINGS_COLOR_G = "featured_listings_color_g";
	private static final String FEATURED_LISTINGS_COLOR_B = "featured_listings_color_b";
	private static final String UTF_8 = "utf-8";
	private static final String AD_SETTINGS = "ad_settings";
	private static final String SUCCESS = "success";
	private static final String NEXT_URL = "next_url";
	private static final String RESULTS = "results";
	private static final String USERS = "users";
	private static final String PROFILES = "profiles";
	private static final String MEMBER_SINCE = "member_since";
	private static final String TEXT = "text";
	private static final String AUTHOR = "author";
	private static final String DATE = "date";
	private static final String RATING = "rating";
	private static final String TITLE = "title";
	private static final String TOTAL_REVIEWS = "total_reviews";
	private static final String REVIEWS = "reviews";
	private static final String USER_IMAGE = "user_image.jpg";
	private static final String IMAGE_JPEG = "image/jpeg";
	private static final String IMAGE = "image";
	private static final String REVIEW_ID = "review_id";
	private static final String REVIEW_PROVIDER = "review_provider";
	private static final String PROFILE_IMAGE_ORIG = "profile_image_orig";
	private static final String UID = "uid";
	private static final String URL = "url";
	private static final String MESSAGE = "message";
	private static final String LISTING_ID = "listing_id";
	private static final String USER = "user";
	private static final String BUSINESS_NAME = "business_name";
	private static final String COUNTRY_CODE = "country_code";
	private static final String LOCALITY = "locality";
	private static final String THOROUGHFARE = "thoroughfare";
	private static final String ADMINISTRATIVE_AREA_CODE = "administrative_area_code";
	private static final String POSTAL_CODE = "postal_code";
	private static final String PHONE = "phone";
	private static final String PRODUCT_POPULAR_SEARCHES = "popular_searches";
	private static final String PRODUCT_POPULAR_STORES = "popular_retailers";
	private static final String LISTINGS = "listings";
	private static final String EMAIL_SENT = "email_sent";

	private static final String PRODUCT_SEARCH = "products";

	public final static String TAG_USER_CLIENT = "user_client";
	private final static String SEARCH_ERROR_MESSAGE = "Sorry, a few pages must be missing from the phone book.";
	private final static String SEARCH_ERROR_TRY_AGAIN = " Please try again later.";

	private static final String CLASS_NAME = UserClient.class.getSimpleName();

	@Override
	public UserResult fetchResults(Context ctx, UserQuery query) throws Exception {

		feed = new URL(query.getUrlString(ctx));
		Dlog.d("UserClient.fetchResults()", "query :" + query.getUrlString(ctx));

		UserResult mResult = new UserResult(query);
		JSONObject results = null;
		try {
			// The error listener only logs the Volley error, so the result is built solely from
			// what this call returns. Only the nested "results" object is kept, so a response
			// without it leaves results null. A null response throws on optJSONObject, and that
			// exception is caught below.
			results = Utilities.getJsonObjectResponse(ctx, query.getUrlString(ctx), TAG_USER_CLIENT, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Dlog.d(CLASS_NAME, "Volley Error :" + error.getMessage());
				}
			}).optJSONObject(RESULTS);
		} catch (TimeoutException e) {
			// The result is marked TIMEOUT with code 408. results stays null, so all parsing below
			// is skipped.
			setTimeoutError(mResult);
		} catch (Exception e) {
			// Any other failure is only printed. results stays null, and the result goes back
			// without a response type being set here.
			e.printStackTrace();
		}

		mResult.setQuery(query);

		// A null results object skips all parsing, so the caller sees either the timeout state or
		// the state UserResult starts in.
		if (results != null) {

			// getError gives GOOD_TO_GO when there is no "error" object, and otherwise NO_RESULTS
			// or ERROR carrying the server's message and code.
			mResult.setResponseType(getError(results));
			Dlog.d("userClient", "" + mResult.getResponseType().toString());

			if (mResult.getResponseType() == ResponseType.GOOD_TO_GO) {

				JSONObject users = results.optJSONObject(USERS);
				// A GOOD_TO_GO response without a "users" object sets nothing more, so uid, next
				// URL and success stay unset.
				if (users != null) {
					Dlog.d("UserClient", "users is not null");
					Dlog.d("UserClient", "UID :" + Utils.optString(users, UID));
					Directory.getStats(ctx).setUid(ctx, Utils.optString(users, UID));
					// The next-page URL is read from the results object itself, not from users.
					mResult.getQueryInfo().setNext(Utils.optString(results, NEXT_URL));
					mResult.setSuccess(Utils.optString(users, SUCCESS));
				}
			} else {
				// NO_RESULTS also reaches this branch and becomes ERROR with code 400. A non-empty
				// server message is used as is. An empty one yields "Sorry, a few pages must be
				// missing from the phone book. Please try again later."
				String serverError = mResult.getResponseType().getError();
				ResponseType type = ResponseType.ERROR;
				type.setErrorCode(400);
				String error = SEARCH_ERROR_MESSAGE;
				if (TextUtils.isEmpty(serverError)) {
					error += SEARCH_ERROR_TRY_AGAIN;
				} else {
					error = serverError;
				}
				type.setError(error);
				mResult.setResponseType(type);
			}
		}
		return mResult;
	}

}
