package com.zalrera.movies;

import android.content.Context;
import android.location.LocationManager;

import com.android.volley.Response;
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
	 * to. A provider that cannot be queried counts as off.
	 */
	public static boolean areLocationProvidersOn(Context ctx) {
		LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		boolean gpsEnabled = false;
		boolean networkEnabled = false;
		try {
			gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
		}
		try {
			networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) {
		}
		return gpsEnabled || networkEnabled;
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
