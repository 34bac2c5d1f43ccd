/*
 * Builds the request URL for movie listings, upcoming movies or a single movie profile, depending
 * on which fields are set. Setting a movie switches to the profile endpoint; otherwise location
 * and day offset select showtimes. Callers fill the fields through setters before calling
 * getUrlString, and MoviesReceiver later reads the offset back from the query to file the result.
 */
package com.zalrera.movies.modelcore.queries;

import android.content.Context;
import android.text.TextUtils;

import com.zalrera.yp.Directory;
import com.zalrera.movies.modelcore.Movie;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import utilities.location.LatLng;

public class MoviesQuery extends YPQuery {
	
	private String where;
	private Integer offset;
	private String extraParams;
	private LatLng coordinates;
	private Movie movie;
	private boolean isUpcoming;
	
	@Override
	public String getUrlString(Context ctx) {
		// Endpoint choice: a set movie always wins and gives "profile"; otherwise a non-empty
		// inherited getUrl() gives "upcoming", else "showtimes".
		StringBuilder str = new StringBuilder();
		str.append("http://moviescore.example/");
		if(movie == null) {
			if(!TextUtils.isEmpty(getUrl())) {
				str.append("upcoming");
			} else {
				str.append("showtimes");
			}
		} else {
			str.append("profile");
		}

		str.append(".php?");
		if(movie == null) {
			if(!TextUtils.isEmpty(where)) {
				String encoded = null;
				try {
					// URLEncoder turns spaces into "+", so "New York " becomes "where=New+York";
					// the fallback below uses "%20" instead.
					encoded = URLEncoder.encode(where.trim(), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					encoded = where.trim().replaceAll(" ", "%20");
					e.printStackTrace();
				}
				str.append("where=" + encoded);
			}
			if (coordinates != null) {
				// The "&" goes in only when a where value was written; with neither where nor
				// coordinates, the query starts directly with "&isUpcoming".
				if(!TextUtils.isEmpty(where)) {
					str.append("&");
				}
				str.append("latitude=" + coordinates.getLat() + "&longitude=" + coordinates.getLng());
			}
			str.append("&isUpcoming=" + isUpcoming());
			// A null offset leaves the parameter out; with offset 2,
			// "where=Austin&isUpcoming=false&offset=2" is produced before the device data.
			if(offset != null) {
				str.append("&offset=" + offset);
			}
		} else {
			str.append("&rotten_tomatoes_id=" + movie.getRottenTomatoesId());
			// String.valueOf turns a null title into the text "null" rather than throwing.
			String encodedTitle = String.valueOf(movie.getTitle());
			try {
				encodedTitle = URLEncoder.encode(encodedTitle, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			str.append("&title=" + encodedTitle);
			str.append("&imdb_id=" + movie.getImdbId());
		}
		// Non-null extraParams replace the device parameters entirely; they are appended raw, so
		// they must already start with "&" and be encoded.
		if(extraParams != null) {
			str.append(extraParams);
		} else {
			addMoviesUrlDeviceData(ctx, str);
		}
		return str.toString();
	}

	private void addMoviesUrlDeviceData(Context ctx, StringBuilder str) {
		try {
			// If any encoding throws, the remaining encoded parameters are skipped, but uid, app
			// and build values below are still appended.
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

	/**
	 * True exactly when getUrlString would target the profile endpoint.
	 */
	public boolean isProfileHit() {
		return movie != null;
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

	/**
	 * Unboxes the Integer field, so calling this before setOffset with a non-null value throws
	 * NullPointerException.
	 */
	public int getOffset() {
		return offset;
	}

	public Movie getMovie() {
		return movie;
	}

	public void setMovie(Movie movie) {
		this.movie = movie;
	}

	public String getExtraParams() {
		return extraParams;
	}

	public void setExtraParams(String extraParams) {
		this.extraParams = extraParams;
	}

	public void setOffset(Integer offset) {
		this.offset = offset;
	}

	public boolean isUpcoming() {
		return isUpcoming;
	}

	public void setUpcoming(boolean isUpcoming) {
		this.isUpcoming = isUpcoming;
	}

}
