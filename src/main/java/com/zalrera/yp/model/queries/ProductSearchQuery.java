/*
 * Builds the product search URL, or hands back a follow-up URL once. The constructor picks the
 * mode: a null nextQuery stores what, where and location for a fresh search, while a non-null one
 * stores that URL and clears what and where. getUrlString returns a stored follow-up URL and
 * clears it. Otherwise it assembles the api key, what, an optional location, where, stats, radius
 * and filter. The static isNewSearch records which path ran last.
 */
package com.zalrera.yp.model.queries;

import android.content.Context;
import android.text.TextUtils;

import com.zalrera.movies.modelcore.queries.YPQuery;
import com.zalrera.yp.Directory;
import com.zalrera.yp.model.enums.HitPoint;
import com.zalrera.yp.utils.UserLocation;
import com.zalrera.yp.utils.UserLocationTools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import utilities.log.Dlog;

public class ProductSearchQuery extends YPQuery{
	
	private final String API_KEY = "YOUR_API_KEY";
	private final String PARAM_API_KEY = "api_key=";
	private final String PARAM_WHAT = "what=";
	private final String PARAM_WHERE = "where=";
	private final String PARAM_RADIUS = "radius=";
	/**
	 * Static, so one flag is shared by all instances and overwritten by each constructor and each
	 * getUrlString call.
	 */
	public static boolean isNewSearch = true;
	private String what;
	private String where;
	/**
	 * Defaults to "0", but the constructor overwrites it with r in both modes.
	 */
	private String radius = "0";
	private String filter;
	private boolean isCustom;
	private String nextQuery = null;
	private UserLocation location;

	public ProductSearchQuery(Context ctx, String nextQuery, String what, String where, String r, boolean isCustom, UserLocation ul, String filterParams, boolean filterSearch){

		//Brand-new search, or refresh the search results on current search term?
		if(nextQuery == null){
			isNewSearch = true;
			this.nextQuery = null;
			this.what = what;
			this.where = where;
			this.radius = r;
			if (filterParams != null)
				Dlog.d("FILTER", filterParams);
			Dlog.d("FilterSearch", String.valueOf(filterSearch));
			// Filter parameters are kept only when filterSearch is true; otherwise filter stays
			// null and nothing is appended for it.
			if (filterSearch)
				this.filter = filterParams;
			this.location = ul;
		}
		else{
			isNewSearch = false;
			this.nextQuery = nextQuery;
			// In follow-up mode what and where are nulled, and only the stored URL, radius, filter
			// and location are kept.
			this.what = null;
			this.where = null;
			this.radius = r;
			
			if (filterSearch)
				this.filter = filterParams;
			
			this.location = ul;
		}
	}
	
	@Override
	public String getUrlString(Context ctx){
		StringBuilder sb = null;
		String nextQueryString;
		
		//Brand-new search, or refresh the search results on current search term?
		if(nextQuery != null || !TextUtils.isEmpty(nextQuery)){
			// Any non-null nextQuery, even an empty one, is returned once, and the field is
			// cleared before returning.
			nextQueryString = nextQuery.toString();
			nextQuery = null;
			Dlog.d("PRODUCT_SEARCH - SS Query: ", "getURLString from ProductSearch Query: " + nextQueryString + ", Next Query = " + nextQuery);
			isNewSearch = false;
			return nextQueryString;
		}
		
		nextQueryString = null;
		try {
			
			isNewSearch = true;
			sb = new StringBuilder();
			sb.append(HitPoint.PRODUCT_SEARCH.getUrl());
			// Parameters are joined with "&", and api_key comes first, directly after the
			// hit-point URL.
			sb.append(PARAM_API_KEY + API_KEY + "&");
			sb.append(PARAM_WHAT + URLEncoder.encode(what, "UTF-8"));
			//Are we currently using Device location, or did the user specify a location?
			if(this.location != null)
				sb.append("&" + UserLocationTools.getCurrentLocationParamString(this.location));
			sb.append("&" + PARAM_WHERE + URLEncoder.encode(where, "UTF-8"));
			sb.append(Directory.getStats(ctx).getUrlParams(ctx, true));
			// radius is sent only if non-empty and not "0": "5" appends "&radius=5", while "0" or
			// "" leaves it out.
			if (radius != null && radius.length() > 0 && !radius.equals("0"))
				sb.append("&" + PARAM_RADIUS + radius);
			// filter is appended as given after "&", without encoding.
			if(filter != null && !TextUtils.isEmpty(filter))
				sb.append("&" + filter);

			Dlog.d("PRODUCT_SEARCH - String Builder:","getURLString from ProductSearch Query: " + sb.toString());
			nextQueryString = sb.toString();
		} catch (UnsupportedEncodingException e) {}
				
		return nextQueryString;
	}
	
	
	public UserLocation getLocation(){
		return location;
	}

	public void setLocation(UserLocation ul){
		location = ul;
	}

	public String getWhat() {
		return what;
	}
	public void setWhat(String what) {
		this.what = what;
	}
	public String getWhere() {
		return where;
	}
	public void setWhere(String where) {
		this.where = where;
	}

	public boolean isCustom() {
		return isCustom;
	}
	public void setCustom(boolean isCustom) {
		this.isCustom = isCustom;
	}
	
	public String getRadius(){
		return radius;
	}
	
	public void setRadius(String r){
		this.radius = r;
	}
	
	public String getFilterParams(){
		return filter;
	}
	
	public void setFilterParams(String filterParams){
		filter = filterParams;
	}
}
