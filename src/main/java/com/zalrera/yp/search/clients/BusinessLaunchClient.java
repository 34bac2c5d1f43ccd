package com.zalrera.yp.search.clients;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalrera.movies.interfaces.IClient;
import com.zalrera.movies.modelcore.client.YPClient;
import com.zalrera.movies.modelcore.enums.ResponseType;
import com.zalrera.yp.Directory;
import com.zalrera.yp.model.BusinessIcon;
import com.zalrera.yp.model.BusinessItems;
import com.zalrera.yp.model.BusinessSearch;
import com.zalrera.yp.model.queries.BusinessLaunchQuery;
import com.zalrera.yp.model.results.BusinessLaunchResult;
import com.zalrera.yp.ui.main.BusinessSearchFragment;
import com.zalrera.yp.utils.YPSearchHelper;

import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utilities.PrefsManager;
import utilities.Utils;
import utilities.log.Dlog;

/**
 * Process the results for a particular business launch request.<br>
 * <ul>
 * <li>{@link #feed}
 * <li>{@link #mResult}
 * </ul>
 * How to use:
 * <pre>
 * 1. Create your query
 * 2. Create the result and set the query to it
 * 3. pass the query to the fetchResults() method
 * <code><br>
 * BusinessLaunchQuery query = new BusinessLaunchQuery(mContext);<br>
 * 
 * BusinessLaunchResult bRes = new BusinessLaunchResult(query);<br>
 * bRes.setQuery(query);<br>
 * <br>
 * 
 * BusinessLaunchClient Client = new BusinessLaunchClient();<br>
 * Client.fetchResults(context, bRes.getQuery());<br></code>
 * </pre>
 */
public class BusinessLaunchClient extends YPClient implements IClient<BusinessLaunchQuery, BusinessLaunchResult> {

	/** URL to query. JSON response is parsed from this */
	private static URL			feed;
	/** Result object returned to caller */
	private static BusinessLaunchResult	mResult;
	/** Class name for Dlog messages */
	private final static String	CLASS_NAME						= BusinessLaunchClient.class.getSimpleName();

	/** Contains items of json results */
	private static final String	BUSINESS_SEARCH					= "business_search_config";

	/** Contains items of json Standard search term */
	private static final String	STANDARD_SEARCH_TERMS			= "standard_search_terms";
	/** Contains items of json Popular search term */
	private static final String	POPULAR_SEARCH_TERMS			= "popular_search_terms";
	/** Contains items of json Auto complete search term */
	private static final String	AUTO_COMPLETE_SEARCH_TERMS		= "auto_complete_search_terms";
	/** Contains items of json Auto complete search Location */
	private static final String	AUTO_COMPLETE_LOCATION			= "auto_complete_locations";
	/** Contains items of json timestamp */
	private static final String	TIME_STAMP						= "timestamp";

	/** Contains items of json icons */
	private static final String	ICONS				= "icons";
	/** Contains items of json Android Large */
	private static final String	ANDROID_LARGE	= "android_large";
	/** Contains items of json Android Medium */
	private static final String	ANDROID_MEDIUM	= "android_medium";
	/** Contains items of json Android Small */
	private static final String	ANDROID_SMALL	= "android_small";
	private static final String	ID					= "id";
	private static final String	DISPLAY_NAME			= "display_name";
	private static final String	SEARCH_TERM			= "search_term";
	/** Sometimes the business launch query does not return an error message */
	private static final String	SEARCH_ERROR_TRY_AGAIN	= " Please try again later.";

	private static final String	ITEMS					= "items";
	/** Contains the date and time of when the response was generated */
	private String				timeStamp;

	/*******************************************************************************************************************************************************************************************************************************
	 * JSON OBJECT END
	 ******************************************************************************************************************************************************************************************************************************/

	public BusinessLaunchClient() {

	}

	/**
	 * Sets Directory.LAUNCHED_BUSINESS_SESSION to true only for a GOOD_TO_GO response. It is set
	 * false on a Volley error, a timeout, another exception or an error response. A reply without
	 * "results" leaves the flag as it was.
	 */
	@Override
	public BusinessLaunchResult fetchResults(Context context, BusinessLaunchQuery query) throws Exception {

		JSONObject jsonObject = null;
		JSONObject results = null;

		// Built first so a malformed URL throws before any request is made and before mResult is
		// replaced.
		feed = new URL(query.getUrlString(context));
		Dlog.d(CLASS_NAME + ".fetchResults()", "query :" + query.getUrlString(context));
		Dlog.d("_API", CLASS_NAME+ "- query :" + query.getUrlString(context));

		mResult = new BusinessLaunchResult(query);

		try {
			jsonObject= YPSearchHelper.getJsonObjectResponse(query.getUrlString(context),"business_launch_client",new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Dlog.d(CLASS_NAME, "Volley Error :" + error.getMessage());
							Directory.LAUNCHED_BUSINESS_SESSION = false;
						}
					});
			// Null when "results" is absent; the result is then returned with only its query set.
			results = jsonObject.optJSONObject("results");
		} catch (TimeoutException e) {
			setTimeoutError(mResult);
			Directory.LAUNCHED_BUSINESS_SESSION = false;
		} catch (Exception e) {

			e.printStackTrace();
			Directory.LAUNCHED_BUSINESS_SESSION = false;
		}
		mResult.setQuery(query);

		if (results != null) {

			mResult.setResponseType(getError(results));
			Dlog.d(CLASS_NAME + ".fetchResults()", "" + mResult.getResponseType().toString());
			if (mResult.getResponseType() == ResponseType.GOOD_TO_GO) {
				Directory.LAUNCHED_BUSINESS_SESSION = true;
				JSONObject businessSearchObj = results.optJSONObject(BUSINESS_SEARCH);
				// optString yields "" when the timestamp is absent, which getDateInLong cannot
				// parse.
				timeStamp = businessSearchObj.optString(TIME_STAMP);
				JSONObject standardSearchTerm = businessSearchObj.optJSONObject(STANDARD_SEARCH_TERMS);
				// Each BusinessSearch list is replaced only when its section is present; absent
				// sections keep their previous values.
				if (standardSearchTerm != null) {
					BusinessSearch.setStandardSearchTerm(getSearchTerm(standardSearchTerm));
					Dlog.d(CLASS_NAME + ".fetchResults()", "Standard Search Count :" + String.valueOf(getSearchTerm(standardSearchTerm).size()));
				}
				JSONObject popularSearchTerm = businessSearchObj.optJSONObject(POPULAR_SEARCH_TERMS);
				if (popularSearchTerm != null) {
					BusinessSearch.setPopularSearchTerm(getSearchTerm(popularSearchTerm));
					Dlog.d(CLASS_NAME + ".fetchResults()", "Popular Search Count :" + String.valueOf(getSearchTerm(popularSearchTerm).size()));
				}
				JSONObject autoCompleteSearchTerm = businessSearchObj.optJSONObject(AUTO_COMPLETE_SEARCH_TERMS);
				if (autoCompleteSearchTerm != null) {
					BusinessSearch.setAutoCompleteSearchTerm(getSearchTerm(autoCompleteSearchTerm));
					Dlog.d(CLASS_NAME + ".fetchResults()", "Auto Complete Search Count :" + String.valueOf(getSearchTerm(autoCompleteSearchTerm).size()));
				}
				JSONObject autoCompleteSearchLocation = businessSearchObj.optJSONObject(AUTO_COMPLETE_LOCATION);
				if (autoCompleteSearchLocation != null) {
					BusinessSearch.setAutoCompleteSearchLocaion(getSearchLocation(autoCompleteSearchLocation));
					Dlog.d(CLASS_NAME + ".fetchResults()",
							"Auto Complete Search Location Count :" + String.valueOf(getSearchLocation(autoCompleteSearchLocation).length));
				}
				// Defaults to 0 when no time has been stored yet.
				long prevTime = PrefsManager.readPreferences(context, "time_stamp", Long.parseLong("0"));
				// Compares epoch milliseconds. A timestamp that fails to parse becomes the current
				// time, so it differs from the stored value and the lists are refreshed on that
				// launch too.
				if (prevTime != getDateInLong(timeStamp)) {
					// Save the new lists even before BusinessSearchFragment exists; a fragment that
					// exists is told to update its lists from them.
					BusinessSearchFragment.saveUpdatedLists(context);
					BusinessSearchFragment fragment = BusinessSearchFragment.getInstance();
					if (fragment != null) {
						fragment.setupLists();
					}
					// save the new time
					PrefsManager.savePreferences(context, "time_stamp", getDateInLong(timeStamp));
					Dlog.d(CLASS_NAME + ".fetchResults()", "Time Changed");
				} else {
					Dlog.d(CLASS_NAME + ".fetchResults()", "Time Not Changed");
				}
			} else {

				Directory.LAUNCHED_BUSINESS_SESSION = false;
				String serverError = getError(results).getError();
				ResponseType rt = ResponseType.ERROR;
				// Every non-good response gets code 400, whatever the server sent.
				rt.setErrorCode(400);// generic code
				String error = null;
				// An empty server message is replaced with SEARCH_ERROR_TRY_AGAIN.
				if (TextUtils.isEmpty(serverError)) {
					error = SEARCH_ERROR_TRY_AGAIN;
				} else {
					error = serverError;
				}
				rt.setError(error);
				mResult.setResponseType(rt);
			}

		}

		return mResult;

	}

	//[START] get SearchTerm
	private ArrayList<BusinessItems> getSearchTerm(JSONObject searchTerms) {
		BusinessItems businessItems;
		JSONArray itemsArray = searchTerms.optJSONArray(ITEMS);
		ArrayList<BusinessItems> businessItemsArray = new ArrayList<BusinessItems>();

		for (int i = 0; i < itemsArray.length(); i++) {
			try {
				JSONObject items = itemsArray.optJSONObject(i);
				if (items != null) {
					businessItems = new BusinessItems();
					businessItems.setId(Utils.optString(items, ID));
					businessItems.setTimestamp(Utils.optString(items, TIME_STAMP));
					businessItems.setDisplay_name(Utils.optString(items, DISPLAY_NAME));
					businessItems.setSearch_term(Utils.optString(items, SEARCH_TERM));
					// BusinessIcon class 			
					   JSONObject icons = items.optJSONObject(ICONS); 
					   // A BusinessIcon is attached to every item, whether or not "icons" is
					   // present.
					   BusinessIcon businessIcon = new BusinessIcon(); 
					   businessIcon.setAndroid_small(Utils.optString(icons, ANDROID_SMALL)); 
					   businessIcon.setAndroid_medium(Utils.optString(icons, ANDROID_MEDIUM)); 
					   businessIcon.setAndroid_large(Utils.optString(icons, ANDROID_LARGE));					
					   businessItems.setBusinessIcon(businessIcon);
					//[END]  BusinessIcon
					businessItemsArray.add(businessItems);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return businessItemsArray;
	}
	//[END] get SearchTerm
	//[START] get SearchLocation
	private String[] getSearchLocation(JSONObject searchTerms) {
		// Sized to the item count so each index matches its entry in "items".
		JSONArray itemsArray = searchTerms.optJSONArray(ITEMS);
		String[] searchLocation = new String[itemsArray.length()];

		for (int i = 0; i < itemsArray.length(); i++) {
			try {
				searchLocation[i] = (String) itemsArray.get(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return searchLocation;
	}
	//[END] get SearchLocation
	
	/**
	 * Returns the number of milliseconds since January 1, 1970, 00:00:00
	 * GMT of the given timestamp, or of the current time if it cannot be parsed.
	 * 
	 * @param timestamp
	 *            time in the format yyyy-MM-dd hh:mm:ss
	 * @return the time in milliseconds
	 */
	public long getDateInLong(String timestamp) {

		// hh reads hours 1 to 12. Parsing uses the device's default time zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		Date convertedDate = new Date();
		try {
			convertedDate = dateFormat.parse(timestamp);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		System.out.println(convertedDate);
		return convertedDate.getTime();
	}

}
