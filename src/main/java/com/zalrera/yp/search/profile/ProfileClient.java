/*
 * Fetches one business profile over HTTP and maps its JSON into a new ProfileResult.
 * fetchProfileWithQuery builds the URL from the query, reads the whole body through
 * getInputStream, then copies the description, rating and listing source into the profile details.
 * It also copies the tracking links into a UrlGroup. A body without a results object still returns
 * a result, carrying a SearchError instead of an exception.
 */
package com.zalrera.yp.search.profile;

import com.zalrera.yp.model.SearchError;
import com.zalrera.yp.model.UrlGroup;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileClient {
	/**
	 * Replaced on each call to fetchProfileWithQuery; the returned object is the one stored here.
	 */
	private ProfileResult business;
	
	public ProfileResult fetchProfileWithQuery(ProfileQuery profileQuery) throws JSONException, TimeoutException , Exception {
		// Only spaces are escaped, as %20; every other character of the query URL is passed
		// through as given.
		URL feed = new URL(profileQuery.getProfileUrlString().replace(" ", "%20"));
		
		business = new ProfileResult(profileQuery);
		// A body that is not a JSON object throws JSONException here, before any field is read.
		JSONObject jsResponse = new JSONObject(getInputStream(feed));
		JSONObject results = jsResponse.optJSONObject("results");
		// Only a missing results object is reported through SearchError; a missing profile, info
		// or urls inside it throws JSONException from getJSONObject.
		if (results != null) {
			JSONObject profile = results.getJSONObject("profile");
			
			JSONObject info = profile.getJSONObject("info");
			JSONObject urls = profile.getJSONObject("urls");
		
			// These three fields are read from the results object itself, not from its nested
			// profile. The profile model has no place for the source and url, so they are not kept.
			String source = results.optString("source");
			String url = results.optString("url");
			business.profile.getDetails().setListingBy(results.optString("listingBy"));
			business.profile.getDetails().setDescription(info.optString("description"));
			String rating = info.optString("rating");
			// optString yields an empty string for an absent rating, so the rating is left unset;
			// text that is not a number throws NumberFormatException.
			if (rating.length() > 0) {
				business.profile.getDetails().setRating(Float.valueOf(rating));
			}
			String coupon = info.optString("coupon");
		
			// Renames the response's url keys to the names UrlGroup reads; the coupon link comes
			// from info, not urls, and absent keys become empty strings.
			JSONObject ug = new JSONObject();
			ug.put("serp_profile_hit", urls.optString("profileRequest"));
			ug.put("profile_loaded_hit", urls.optString("profileHit"));
			ug.put("profile_phone_reveal_hit", urls.optString("phoneReveal"));
			ug.put("profile_phone_call_hit", urls.optString("phoneCall"));
			ug.put("profile_add_contact_hit", urls.optString("addContact"));
			ug.put("profile_map_hit", urls.optString("mapClick"));
			ug.put("profile_share_app_hit", urls.optString("shareApp"));
			ug.put("profile_website_hit", urls.optString("website"));
			ug.put("profile_share_profile_hit", urls.optString("shareProfile"));
			ug.put("profile_coupon_hit", coupon);
		
			business.profile.setUrls(UrlGroup.getUrlGroupFromJson(ug));
		}
		else {
			business.searchError = new SearchError(null, "No profile returned");
		}
		return business;
	}
	
	/**
	 * Joins the body's lines with no separator, since readLine drops line endings, so lines "{"
	 * and "}" become "{}"; the reader is closed even if reading fails.
	 */
	public String getInputStream(URL requested) throws TimeoutException, Exception {
		URLConnection uc = requested.openConnection();		
	    InputStream in = uc.getInputStream();		
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
	    String inputLine;
	    String response = "";
	    try {
	    	while ((inputLine = reader.readLine()) != null) {
	    		response += inputLine;
	    	}
	    } finally {
	    	reader.close();
	    }
	    return response;
	}
}
