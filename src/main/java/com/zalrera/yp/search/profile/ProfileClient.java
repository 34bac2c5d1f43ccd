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
	private ProfileResult business;
	
	/**
	 * Each call replaces the shared business field, so one instance should not serve overlapping
	 * fetches.
	 */
	public ProfileResult fetchProfileWithQuery(ProfileQuery profileQuery) throws JSONException, TimeoutException , Exception {
		// Only spaces are escaped here; every other character in the query URL is passed to URL
		// unchanged.
		URL feed = new URL(profileQuery.getProfileUrlString().replace(" ", "%20"));
		
		business = new ProfileResult(profileQuery);
		JSONObject jsResponse = new JSONObject(getInputStream(feed));
		JSONObject results = jsResponse.getJSONObject("results");
		if (results != null) {
			JSONObject profile = results.getJSONObject("profile");
			
			JSONObject info = profile.getJSONObject("info");
			JSONObject urls = profile.getJSONObject("urls");
		
			// These three fields are read from the results object itself, not from its nested
			// profile.
			business.profile.source = results.optString("source");
			business.profile.url = results.optString("url");
			business.profile.listingBy = results.optString("listingBy");
			business.profile.description = info.optString("description");
			business.profile.rating = Float.valueOf(info.optString("rating"));
			business.profile.coupon = info.optString("coupon");
		
			UrlGroup ug = new UrlGroup();
			ug.profileRequest = urls.optString("profileRequest");
			ug.profileHit = urls.optString("profileHit");
			ug.phoneReveal = urls.optString("phoneReveal");
			ug.phoneCall = urls.optString("phoneCall");
			ug.addContact = urls.optString("addContact");
			ug.mapClick = urls.optString("mapClick");
			ug.shareApp = urls.optString("shareApp");
			ug.website = urls.optString("website");
			ug.shareProfile = urls.optString("shareProfile");
		
			business.profile.urls = ug;
		}
		else {
			business.searchError = new SearchError(null, "No profile returned");
		}
		return business;
	}
	
	/**
	 * Reads the whole response into one string using the platform default charset.
	 */
	public String getInputStream(URL requested) throws TimeoutException, Exception {
		URLConnection uc = requested.openConnection();		
	    InputStream in = uc.getInputStream();		
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
	    String inputLine;
	    String response = "";
	    while ((inputLine = reader.readLine()) != null) {
	    	// readLine drops line terminators, so the lines are joined with no separator between
	    	// them.
	    	response += inputLine;
	    }
	    return response;
	}
}
