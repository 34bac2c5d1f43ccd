package com.zalrera.movies;

import android.content.Context;

import com.android.volley.Response;
import com.zalrera.yp.location.LocationService;
import com.zalrera.yp.utils.YPSearchHelper;

import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

import utilities.Utils;

public class Utilities {

	public static boolean getDataConnection(Context ctx) {
		return Utils.getDataConnection(ctx);
	}

	/**
	 * True when the GPS or the network provider is enabled, the two that CurrentLocation listens
	 * to.
	 */
	public static boolean areLocationProvidersOn(Context ctx) {
		return LocationService.areLocationProvidersOn(ctx);
	}

	/**
	 * GET of url with the app's User-Agent; see YPSearchHelper.getCustomObjectResponse. Gives null
	 * when the request fails or times out.
	 */
	public static JSONObject getCustomObjectResponse(Context ctx, String url, String tag,
			Response.ErrorListener errorListener) throws TimeoutException, Exception {
		return YPSearchHelper.getCustomObjectResponse(url, tag, errorListener);
	}

	/**
	 * POST of an empty JSON object to url; see YPSearchHelper.getJsonObjectResponse. Gives null
	 * when the request fails or times out.
	 */
	public static JSONObject getJsonObjectResponse(Context ctx, String url, String tag,
			Response.ErrorListener errorListener) throws TimeoutException, Exception {
		return YPSearchHelper.getJsonObjectResponse(url, tag, errorListener);
	}

}
