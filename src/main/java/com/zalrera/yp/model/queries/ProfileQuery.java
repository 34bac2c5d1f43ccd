/*
 * Wraps a ready-made profile URL: getUrl, setUrl and getUrlString all read or write the one
 * profileUrl field, so the request URL is exactly the string passed in.
 */
package com.zalrera.yp.model.queries;

import android.content.Context;

import com.zalrera.movies.modelcore.queries.YPQuery;

public class ProfileQuery extends YPQuery {

	private String profileUrl;
	
	public ProfileQuery(String profileUrl){
		this.profileUrl = profileUrl;
	}
	
	@Override
	public String getUrl(){
		return this.profileUrl;
	}
	
	@Override
	public void setUrl(String url){
		this.profileUrl = url;
	}
	
	@Override
	public String getUrlString(Context ctx){
		return this.profileUrl;
	}
	
}
