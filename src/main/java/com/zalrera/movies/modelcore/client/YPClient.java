/*
 * Shared helpers for clients that parse JSON responses. They map an "error" block to a
 * ResponseType, mark a result as timed out, read the echoed query inputs and next-page URL into a
 * QueryInfo, and format phone numbers and URLs. The public constants are the JSON keys these
 * helpers and subclasses read. UserClient extends it and calls getError and setTimeoutError on
 * each fetch.
 */
package com.zalrera.movies.modelcore.client;

import android.text.TextUtils;

import com.zalrera.movies.modelcore.enums.ResponseType;
import com.zalrera.movies.modelcore.results.QueryInfo;
import com.zalrera.movies.modelcore.results.YPResult;

import java.text.DecimalFormat;
import java.text.MessageFormat;

import org.json.JSONObject;

import utilities.Utils;

public class YPClient {

	public static final String ERROR = "error";
	public static final String MESSAGE = "message";
	public static final String CODE = "code";
	public static final String APP_VERSION = "app_version";
	public static final String COUNTRY_CODE = "country_code";
	public static final String DEVICE = "device";
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	public static final String WHAT = "what";
	public static final String WHERE = "where";
	public static final String INPUT = "input";
	public static final String NEXT_URL = "next_url";
	public static final String BUSINESS_NAME = "business_name";
	public static final String RATING = "rating";
	public static final String LOGO = "logo";
	public static final String HOURS = "hours";
	public static final String TAGLINE = "tagline";
	public static final String PRICE_LEVEL = "price_level";
	public static final String PAYMENT = "payment";
	public static final String EMAIL = "email";
	public static final String PHONE = "phone";
	public static final String LISTING_BY = "listing_by";
	public static final String DESCRIPTION = "description";
	protected static final String RESULTS = "results";

	/**
	 * Example: {"error":{"message":"No Results found","code":404}} gives NO_RESULTS with that
	 * message and code 404, because the match ignores case. Any other message gives ERROR. A
	 * missing "code" becomes 0 through optInt. With no "error" object, GOOD_TO_GO comes back
	 * untouched.
	 */
	public ResponseType getError(JSONObject json) {
		ResponseType error = ResponseType.GOOD_TO_GO;
		JSONObject errorJson = json.optJSONObject(ERROR);
		if (errorJson != null) {
			String message = Utils.optString(errorJson, MESSAGE);
			int code = errorJson.optInt(CODE);
			error = ResponseType.ERROR;
			if (!TextUtils.isEmpty(message) && message.toLowerCase().contains("no results")) {
				error = ResponseType.NO_RESULTS;
			}
			error.setError(message);
			error.setErrorCode(code);
		}
		return error;
	}

	/**
	 * Code 408 is the HTTP Request Timeout status, and the message is the one shown to the user.
	 */
	public void setTimeoutError(YPResult result) {
		ResponseType error = ResponseType.TIMEOUT;
		String timeoutMsg = "Sorry your request couldn't be handled at this time. Come back later.";
		error.setError(timeoutMsg);
		error.setErrorCode(408);
		result.setResponseType(error);
	}

	/**
	 * When the "input" object is absent, only the next-page URL is filled in and the other fields
	 * keep their QueryInfo defaults.
	 */
	public QueryInfo getQueryInfo(JSONObject json) {

		QueryInfo info = new QueryInfo();

		JSONObject inputs = json.optJSONObject(INPUT);

		if (inputs != null) {
			info.setApp(Utils.optString(inputs, APP_VERSION));
			info.setCountryCode(Utils.optString(inputs, COUNTRY_CODE));
			info.setDevice(Utils.optString(inputs, DEVICE));
			info.setLat(Utils.optString(inputs, LATITUDE));
			info.setLon(Utils.optString(inputs, LONGITUDE));
			info.setWhat(Utils.optString(inputs, WHAT));
			info.setWhere(Utils.optString(inputs, WHERE));
		}

		info.setNext(Utils.optString(json, NEXT_URL));

		return info;

	}

	/**
	 * A numeric string is zero-padded to 10 digits and grouped 3-3-rest, so "4165551234" becomes
	 * "(416) 555-1234". A non-numeric string is returned unchanged, and an empty or null one gives
	 * "".
	 */
	public static String getPrettyPhone(String phone, String areaCode) {
		String ret = "";
		if (!TextUtils.isEmpty(phone)) {
			try {
				long phoneLong = Long.parseLong(phone);

				// Padding makes the substrings below safe for short inputs: "612345678" becomes
				// "0612345678". Digits beyond ten all go to the last group.
				DecimalFormat phoneDecimalFmt = new DecimalFormat("0000000000");
				String phoneRawString = phoneDecimalFmt.format(phoneLong);
				MessageFormat phoneMsgFmt = new MessageFormat("({0}) {1}-{2}");
				String[] phoneNumArr = { phoneRawString.substring(0, 3), phoneRawString.substring(3, 6),
						phoneRawString.substring(6) };
				if (!TextUtils.isEmpty(areaCode)) {
					// "au" in any case switches to 2-4-4 grouping, so "0612345678" becomes "(06)
					// 1234-5678".
					if (areaCode.toLowerCase().equals("au")) {// Australia
						// e.g. (0X) XXXX-XXXX
						phoneNumArr = new String[] { phoneRawString.substring(0, 2), phoneRawString.substring(2, 6),
								phoneRawString.substring(6) };
					}
				}
				ret = phoneMsgFmt.format(phoneNumArr);
			} catch (NumberFormatException e) {
				ret = phone;
			}
		}
		return ret;
	}

	/**
	 * Encodes the spaces of the given URL as %20.
	 */
	public String sanitizeURLString(String url) {
		return url.replaceAll(" ", "%20");
	}

}
