/*
 * Fetches a listings reply over HTTP and turns its JSON into a ListingsResult.
 * fetchListingsWithQuery reads the body with getInputStream and fills queryInfo from the reply's
 * query object. It then builds the featured and organic lists through populateListings. The
 * network call blocks, so it runs off the UI thread inside ListingsSearch, which also turns any
 * exception thrown here into a failed result.
 */
package com.zalrera.yp.search.listings;

import android.content.Context;

import com.zalrera.yp.model.BusinessListing;
import com.zalrera.yp.model.Placemark;
import com.zalrera.yp.model.SearchError;
import com.zalrera.yp.model.UrlGroup;
import com.zalrera.yp.tracker.TrackerManager;
import utilities.location.LatLng;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListingsClient {

	/** The message of a search that could not be completed. */
	static final String REQUEST_FAILED = "Sorry, your request could not be completed at this time. Please try again later.";
	
	
	// injected ServiceLocator
	@Inject protected static Provider<TrackerManager> trackerManagerProvider;

	protected TrackerManager trackerManager;
	protected GoogleAnalyticsTracker googleTracker;
	
    /**
     * Replaced on every fetch, so it only reflects the latest call.
     */
    private ListingsResult listingsResult;
    
	private Context mContext;
	

	public ListingsClient(){
		this.trackerManager = trackerManagerProvider.get();
		googleTracker = GoogleAnalyticsTracker.getInstance();
	}

	/**
	 * Three outcomes. With no results object, the result carries error code "0" and
	 * REQUEST_FAILED. With a results.error object, its code and message are copied. Otherwise
	 * queryInfo and the listings are filled in. A body that is not JSON, a missing organic object
	 * or a missing query key throws, leaving the failure to the caller.
	 */
	public ListingsResult fetchListingsWithQuery(ListingsQuery query) throws Exception {
		URL apiUrl;
		SearchError error;

		apiUrl = new URL(query.getListingsUrlString());

		// Set Response as String from InputStream
		JSONObject json = new JSONObject(getInputStream(apiUrl));
		JSONObject results = json.optJSONObject("results");

		if (listingsResult!=null) {
                listingsResult = null;
        }
		
		listingsResult = new ListingsResult(query);
		
		if (results != null) {
			if (results.optJSONObject("error")==null) {
				// Set Response as JSONObject from String
				JSONObject responseJSONObj = results.optJSONObject("query");
				JSONObject organic = results.getJSONObject("organic");
		
				if (responseJSONObj != null) {
					// Obtain data from query
					listingsResult.queryInfo.device =responseJSONObj.getString("device");
			        listingsResult.queryInfo.platform =responseJSONObj.getString("platform");
			        listingsResult.queryInfo.app =responseJSONObj.getString("app");
			        listingsResult.queryInfo.ver =responseJSONObj.getString("ver");
			        listingsResult.queryInfo.what =responseJSONObj.getString("what");
			        listingsResult.queryInfo.where =responseJSONObj.getString("where");
			        listingsResult.queryInfo.lat =responseJSONObj.getString("lat");
			        listingsResult.queryInfo.lon =responseJSONObj.getString("lon");
			        listingsResult.queryInfo.countryCode =responseJSONObj.getString("countryCode");
			        listingsResult.queryInfo.postalCode =responseJSONObj.getString("postalCode");	 
			        
			        // optString gives "" when next is absent, which hasMore treats as the last
			        // page.
			        listingsResult.queryInfo.next = results.optString("next");
				}

				// Obtain data from featured listings
				if (results.optJSONObject("featured") != null) {
					JSONArray feat_listings = results.getJSONObject("featured").getJSONArray("listings");
					listingsResult.featured = populateListings(feat_listings,true);
				}

				// Obtain data from organic listings
				JSONArray listings_data = organic.getJSONArray("listings");
				listingsResult.listings = populateListings(listings_data,false);
				
			} else {
				JSONObject errJsonObj = results.optJSONObject("error");
				error = new SearchError(
						errJsonObj.optString("code"),
						errJsonObj.optString("message")
						);
				listingsResult.searchError  = error;
			}
			
		} else {
			error = new SearchError("0", REQUEST_FAILED);
			listingsResult.searchError = error;
		}

		return listingsResult;
	}

	/**
	 * Builds one listing per array element and stamps each with isFeatured. Each element needs
	 * info, placemark, placemark.coordinates and urls objects; if one is missing, the chained
	 * calls hit a null and the whole fetch throws.
	 */
	private List<BusinessListing> populateListings(JSONArray listingsJson, boolean isFeatured) throws JSONException {
		BusinessListing bl;
		List<BusinessListing> listings = new ArrayList<BusinessListing>();
		
		//Placemark and Urls
		Placemark p;
		JSONObject ug;
		
		for (int i=0; i < (listingsJson.length()); i++) {
			JSONObject json = listingsJson.optJSONObject(i);

			bl = new BusinessListing();

			// Populate info
			bl.getDetails().setBusinessName(json.optJSONObject("info").optString("name"));
			bl.getDetails().setPhone(json.optJSONObject("info").optString("phone"));
			bl.getDetails().setPrettyPhone(json.optJSONObject("info").optString("prettyPhone"));
			// Trimmed so that a blank rating leaves the rating unset. A value such as "4.5" is
			// stored as 4.5f, while a non-numeric value throws NumberFormatException.
			String rating = json.optJSONObject("info").optString("rating").trim();
			if (rating.length() > 0) {
				bl.getDetails().setRating(Float.valueOf(rating));
			}
			// The listing keeps its reviews as a list, which this reply does not carry; the count is
			// only checked to be a number.
			int reviews 		= Integer.valueOf(json.optJSONObject("info").optString("reviews"));
			bl.getDetails().setListingBy(json.optJSONObject("info").optString("listingBy"));
			
			
			bl.getDetails().setDescription(json.optJSONObject("info").optString("description"));
			
			// Populate placemark
			p = new Placemark();
			

			
			p.countryCode = json.optJSONObject("placemark").optString("countryCode");
			p.administrativeArea = json.optJSONObject("placemark").optString("administrativeArea");
			p.locality = json.optJSONObject("placemark").optString("locality");
			p.postalCode = json.optJSONObject("placemark").optString("postalCode");
			p.thoroughfare  = json.optJSONObject("placemark").optString("thoroughfare");
			p.latitude  = json.optJSONObject("placemark").optJSONObject("coordinates").optString("latitude");
			p.longitude  = json.optJSONObject("placemark").optJSONObject("coordinates").optString("longitude");
			
			
			// Fall back to 0.0 when the coordinates are not numeric
			try {
				double lat = Double.parseDouble(p.latitude) * 1E6;
				double lon = Double.parseDouble(p.longitude) * 1E6;
			} catch (NumberFormatException e)  {
				
				p.latitude = "0.0";
				p.longitude = "0.0";
				
			}
			

			p.distance  = json.optJSONObject("placemark").optString("distance");
			p.address2 = json.optJSONObject("placemark").optString("address2");

			bl.getPlacemark().setCountryCode(p.countryCode);
			bl.getPlacemark().setAdministrativeArea(p.administrativeArea);
			bl.getPlacemark().setLocality(p.locality);
			bl.getPlacemark().setPostalCode(p.postalCode);
			bl.getPlacemark().setThoroughfare(p.thoroughfare);
			bl.getPlacemark().setCoordinates(new LatLng(Double.parseDouble(p.latitude), Double.parseDouble(p.longitude)));
			bl.getPlacemark().setDistance(p.distance);
			bl.getPlacemark().setAddress2(p.address2);
			

		
			
			// Populate UrlGroup

			ug = new JSONObject();
			ug.put("serp_profile_hit", json.optJSONObject("urls").optString("profileRequest"));
			ug.put("profile_loaded_hit", json.optJSONObject("urls").optString("profileHit"));
            ug.put("serp_phone_reveal_hit", json.optJSONObject("urls").optString("phoneReveal"));
            ug.put("serp_phone_call_hit", json.optJSONObject("urls").optString("phoneCall"));
            ug.put("profile_add_contact_hit", json.optJSONObject("urls").optString("addContact"));
            ug.put("profile_map_hit", json.optJSONObject("urls").optString("mapClick"));
            ug.put("profile_share_app_hit", json.optJSONObject("urls").optString("shareApp"));
            ug.put("profile_website_hit", json.optJSONObject("urls").optString("website"));
            ug.put("profile_share_profile_hit", json.optJSONObject("urls").optString("shareProfile"));
            ug.put("profile_add_favorite_hit", json.optJSONObject("urls").optString("addFavorite"));
           
			if (json.optJSONObject("urls").optString("impressionHit") != null) {
		        ug.put("serp_impression_hit", json.optJSONObject("urls").optString("impressionHit"));
			}
            
            bl.setUrlGroup(UrlGroup.getUrlGroupFromJson(ug));
			
			if (isFeatured==true) {
				bl.getDetails().setFeatured(true);
			} else {
				bl.getDetails().setFeatured(false);
			}
			
			listings.add(bl);
			
		}

		return listings;
	}



	/**
	 * Concatenates the lines without separators, which leaves a JSON body's meaning intact since
	 * newlines are only whitespace there. The reader is closed in finally even when reading fails.
	 * The body is decoded with the platform default charset.
	 */
	public String getInputStream(URL requested) throws TimeoutException, Exception {

		InputStream in;
		String inputLine;
		String response = "";
		URLConnection connection = requested.openConnection();
		in = connection.getInputStream();

		BufferedReader br = new BufferedReader( new InputStreamReader (in));

		try {
			while ((inputLine = br.readLine()) != null) {
				response += inputLine;

			}
		} finally {
			br.close();
		}

		return response;
	}
}
