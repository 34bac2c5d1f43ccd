/*
 * Builds the launch request URL for the user service, adding an optional place name, optional
 * coordinates and a fixed set of device and app parameters. It narrows the shared user query to
 * the launch action and keeps its own where and coordinates fields, which callers set before
 * getUrlString. An instance can be passed where the shared base user query is expected, as in
 * MoviesFinder.callUsers.
 */
package com.zalrera.movies.modelcore.queries;

import android.content.Context;
import android.text.TextUtils;

import com.zalrera.yp.Directory;
import com.zalrera.yp.model.enums.UserActions;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import utilities.location.LatLng;

public class UserQuery extends com.zalrera.yp.model.queries.UserQuery {

	
	private String where;
	private LatLng coordinates;
	
	public UserQuery() {
		super(UserActions.LAUNCH);
	}
	
	@Override
	public String getUrlString(Context ctx) {
		StringBuilder str = new StringBuilder();
		str.append("https://userscore.example/launch.php?");
		if(!TextUtils.isEmpty(where)) {
			try {
				// If encoding fails, no where parameter is written, yet the "&" below is still
				// added because it checks only that where is non-empty.
				str.append("where=" + URLEncoder.encode(where, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} 
		if (coordinates != null) {
			if(!TextUtils.isEmpty(where)) {
				str.append("&");
			}
			// Coordinates are written unencoded with their default string form.
			str.append("latitude=" + coordinates.getLat() + "&longitude=" + coordinates.getLng());
		}
		addMoviesUrlDeviceData(ctx, str);
		return str.toString();
	}

	/**
	 * Appends the same device, version, app and build parameters as the movies query, always
	 * starting each with "&".
	 */
	private void addMoviesUrlDeviceData(Context ctx, StringBuilder str) {
		try {
			str.append("&deviceid=" + URLEncoder.encode(Directory.getStats(ctx).getUnique(ctx), "UTF-8"));
			str.append("&sdk=" + URLEncoder.encode(Directory.getStats(ctx).getOSVersion(), "UTF-8"));
			str.append("&device=" + URLEncoder.encode(Directory.getStats(ctx).getModel(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {}
		str.append("&uid=" + Directory.getStats(ctx).getUid(ctx));
		str.append("&app_version=2.5");
		str.append("&app=showtimes");
		str.append("&os=Android");
		str.append("&build=" +Directory.getStats(ctx).getBuildNumber(ctx));
	}
	
	public String getWhere() {
		return where;
	}

	public void setWhere(String where) {
		this.where = where;
	}

	public LatLng getCoordinates() {
		return coordinates;
	}

	public void setCoordinates(LatLng coordinates) {
		this.coordinates = coordinates;
	}

}
