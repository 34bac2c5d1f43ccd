package com.zalrera.movies.modelcore.queries;

import android.content.Context;
import android.text.TextUtils;

import com.zalrera.movies.MovieApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import utilities.location.LatLng;

public class UserQuery extends YPQuery {

	
	private String where;
	private LatLng coordinates;
	
	@Override
	public String getUrlString(Context ctx) {
		StringBuilder str = new StringBuilder();
		str.append("https://userscore.example/launch.php?");
		if(!TextUtils.isEmpty(where)) {
			try {
				str.append("where=" + URLEncoder.encode(where, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} 
		if (coordinates != null) {
			if(!TextUtils.isEmpty(where)) {
				str.append("&");
			}
			str.append("latitude=" + coordinates.getLat() + "&longitude=" + coordinates.getLng());
		}
		addMoviesUrlDeviceData(ctx, str);
		return str.toString();
	}

	private void addMoviesUrlDeviceData(Context ctx, StringBuilder str) {
		try {
			str.append("&deviceid=" + URLEncoder.encode(MovieApplication.getStats().getUnique(ctx), "UTF-8"));
			str.append("&sdk=" + URLEncoder.encode(MovieApplication.getStats().getOSVersion(), "UTF-8"));
			str.append("&device=" + URLEncoder.encode(MovieApplication.getStats().getModel(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {}
		str.append("&uid=" + MovieApplication.getStats().getUid(ctx));
		str.append("&app_version=2.5");
		str.append("&app=showtimes");
		str.append("&os=Android");
		str.append("&build=" +MovieApplication.getStats().getBuildNumber(ctx));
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
