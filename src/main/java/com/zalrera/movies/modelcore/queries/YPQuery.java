package com.zalrera.movies.modelcore.queries;

import android.content.Context;

/**
 * Base of every search query. getUrlString builds the request URL; url and uid are optional
 * values that subclasses may use while building it.
 */
public abstract class YPQuery {

	private String url;
	private String uid;

	public abstract String getUrlString(Context ctx);

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

}
