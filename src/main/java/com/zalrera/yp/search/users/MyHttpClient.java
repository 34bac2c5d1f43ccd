package com.zalrera.yp.search.users;

import android.content.Context;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

/**
 * A DefaultHttpClient built with the caller's parameters (such as the connection timeout).
 */
public class MyHttpClient extends DefaultHttpClient {

	public MyHttpClient(Context context, HttpParams params) {
		super(params);
	}
}
