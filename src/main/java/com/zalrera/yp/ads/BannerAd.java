/*
 * Parses one ad response into display fields, tracker URLs and an optional BusinessListing, then
 * renders HTML for it with getAdHtml. Only the first element of the "ads" array is read. All
 * parsing happens in the constructor, where a JSONException is printed and leaves the fields it
 * had not reached at their defaults. The setters only override fields after parsing.
 */
package com.zalrera.yp.ads;

import com.zalrera.yp.model.BusinessListing;
import com.zalrera.yp.model.UrlGroup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.text.TextUtils;

import utilities.location.LatLng;
import utilities.location.Placemark;

public class BannerAd {
	
	String url;
	int width;
	int height;
	String client;
	String actionType;
	String actionTracker;
	String impressionTracker;
	String adType;
	/**
	 * Stays null unless the ad carries a profile at ads[0].profile.results.
	 */
	BusinessListing business;
	String headline;
	String tagline;
	/**
	 * icon is filled for every adType except "fullimage", which fills img instead, so only one of
	 * the two is set.
	 */
	String icon;
	String img;

	public BannerAd(String banner) {
		try {
			loadAdJSON(banner);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Everything is read from element 0 of "ads". If that element has an "error" object, every
	 * field stays unset.
	 */
	private void loadAdJSON(String contents) throws JSONException{
		JSONObject data = new JSONObject(contents);
    	JSONArray results = data.getJSONArray("ads");
    	if (results!=null){    		
    		JSONObject error = results.optJSONObject(0).optJSONObject("error");
    		if (error==null){ 				    			
    			/* core stuff */
    			this.actionType = results.optJSONObject(0).optString("actionType");
    			this.actionTracker = results.optJSONObject(0).optString("actionTracker");
    			this.impressionTracker = results.optJSONObject(0).optString("impressionTracker");
    			this.adType = results.optJSONObject(0).optString("adType");
    			this.client = results.optJSONObject(0).optString("client");
    			
    			/* info for html */
    			JSONObject info = results.optJSONObject(0).optJSONObject("info");
    			if (info!=null){
	    			this.headline = info.optString("headline");
	    			this.tagline = info.optString("tagline");
	    			// optString gives "" for a missing adType, so a missing type also takes the
	    			// icon branch.
	    			if (!adType.equals("fullimage")){
	    				this.icon = info.optString("icon");
	    			}
	    			else {
	    				this.img = info.optString("img");
	    			}
	    			this.url = info.optString("url");
	    			// optString returns "" for a missing value
	    			this.width = info.optString("width").length()>0?Integer.parseInt(info.optString("width")):0;
	    			this.height = info.optString("height").length()>0?Integer.parseInt(info.optString("height")):0;
    			}
    					    			
    			/* business profile */
    			JSONObject biz = results.optJSONObject(0);
    			if (biz!=null){
    				biz = biz.optJSONObject("profile");
    				if (biz!=null){
    					biz = biz.optJSONObject("results");
    				}
    			}
    			
    			if (biz!=null){
	    			// The info, placemark and placemark.coordinates objects are dereferenced
	    			// without checks, so a profile is expected to contain all of them.
	    			JSONObject info2 = biz.optJSONObject("info");
	    			JSONObject placemark = biz.optJSONObject("placemark");
	    			JSONObject urls = biz.optJSONObject("urls");
	    			
	    			this.business = new BusinessListing();
	    			this.business.getDetails().setBusinessName(info2.optString("name"));
	    			this.business.getDetails().setPhone(info2.optString("phone"));
	    			this.business.getDetails().setPrettyPhone(info2.optString("prettyPhone"));
	    			this.business.getDetails().setListingBy(info2.optString("listingBy"));
	    			
	    			this.business.setPlacemark(new Placemark());
	    			this.business.getPlacemark().setCountryCode(placemark.optString("countryCode"));
	    			this.business.getPlacemark().setAdministrativeArea(placemark.optString("administrativeArea"));
	    			this.business.getPlacemark().setLocality(placemark.optString("locality"));
	    			this.business.getPlacemark().setPostalCode(placemark.optString("postalCode"));
	    			this.business.getPlacemark().setThoroughfare(placemark.optString("thoroughfare"));
	    			this.business.getPlacemark().setDistance(placemark.optString("distance"));
	    			this.business.getPlacemark().setAddress2(placemark.optString("address2"));
	    			this.business.getPlacemark().setCoordinates(new LatLng(placemark.getJSONObject("coordinates").optDouble("latitude"),
	    					placemark.getJSONObject("coordinates").optDouble("longitude")));
	    			
	    			// Copies the response's URL fields into a new object under the *_hit key names
	    			// before passing it to UrlGroup.getUrlGroupFromJson. A missing field becomes
	    			// "".
	    			JSONObject urlGroup = new JSONObject();
	    			urlGroup.put("serp_profile_hit", urls.optString("profileRequest"));
	    			urlGroup.put("profile_loaded_hit", urls.optString("profileHit"));
	    			urlGroup.put("profile_add_contact_hit", urls.optString("addContact"));
	    			urlGroup.put("profile_share_app_hit", urls.optString("shareApp"));
	    			urlGroup.put("profile_share_profile_hit", urls.optString("shareProfile"));
	    			urlGroup.put("profile_add_favorite_hit", urls.optString("addFavorite"));
	    			urlGroup.put("profile_website_hit", urls.optString("website"));
	    			urlGroup.put("profile_website_hit", urls.optString("website"));
	    			urlGroup.put("profile_map_hit", urls.optString("mapClick"));
	    			urlGroup.put("serp_phone_call_hit", urls.optString("phoneCall"));
	    			urlGroup.put("serp_phone_reveal_hit", urls.optString("phoneReveal"));
	    			this.business.setUrlGroup(UrlGroup.getUrlGroupFromJson(urlGroup));
    			}
    		}
    	}
	}
	
	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getClient() {
		return client;
	}
	public void setClient(String client) {
		this.client = client;
	}
	public String getActionType() {
		return actionType;
	}
	public void setActionType(String actionType) {
		this.actionType = actionType;
	}
	public String getActionTracker() {
		return actionTracker;
	}
	public void setActionTracker(String actionTracker) {
		this.actionTracker = actionTracker;
	}
	public String getImpressionTracker() {
		return impressionTracker;
	}
	public void setImpressionTracker(String impressionTracker) {
		this.impressionTracker = impressionTracker;
	}
	public String getAdType() {
		return adType;
	}
	public void setAdType(String adType) {
		this.adType = adType;
	}
	public BusinessListing getBusiness() {
		return business;
	}
	public void setBusiness(BusinessListing business) {
		this.business = business;
	}
	
	/**
	 * Only "text" and "fullimage" produce markup, and any other adType returns "". The text layout
	 * floats the icon right beside a bold headline and a small tagline. The fullimage layout uses
	 * img as a non-repeating page background. Every value from the response goes through
	 * htmlEncode, so characters such as < and & are escaped.
	 */
	public String getAdHtml() {
		String html = "";
		
		if (adType.equals("text")){
			html = "<!DOCTYPE html PUBLIC '-//W3C//DTD XHTML 1.0 Transitional//EN' 'http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd'>" +
					"<html><head>" +
					"<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\"/>"+
				    "<meta http-equiv=\"cache-control\" content=\"no-cache\">"+
				    "<meta http-equiv=\"pragma\" content=\"no-cache\">"+
				    "<meta http-equiv=\"expires\" content=\"0\">"+
				    "<meta name=\"viewport\" content=\"width=device-width, height=48, user-scalable=no\" />"+
				    "<style type=\"text/css\">"+
	    			"*{margin:0px; padding:0px;}"+
	    			"a {text-decoration:none; display:block; cursor:pointer; }"+
	    			"body { backgroundColor:#000; width:320px;}</style></head>"+
	    			"<body><div style='float: right;'><img src='"+ htmlEncode(icon)+ "' style='margin-right:3px' /></div><div><a style='font-size: large'><b>"+htmlEncode(headline)+"</b></a><a style='font-size: small'>"+htmlEncode(tagline)+ "</a></div></body></html>";
		}
    	
    	if (adType.equals("fullimage")){
			html = "<html><body background='"+ htmlEncode(img) +"' bgcolor='#000000' style='background-repeat: no-repeat'></body></html>";
		}    			    	
		
		return html;
	}

	/**
	 * A null value stays null, and string concatenation then renders it as "null".
	 */
	private static String htmlEncode(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}
	
}
