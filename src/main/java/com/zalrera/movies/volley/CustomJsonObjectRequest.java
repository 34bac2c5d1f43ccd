/*
 * Wraps Volley's JsonObjectRequest only to add a User-Agent header, passing every constructor
 * argument through unchanged.
 */
package com.zalrera.movies.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import utilities.SearchHelper;

/**
 * A JsonObjectRequest that sends SearchHelper.USER_AGENT as its User-Agent header. The agent is
 * read when the request is sent.
 */
public class CustomJsonObjectRequest extends JsonObjectRequest {

	private static final String USER_AGENT_HEADER = "User-Agent";

	public CustomJsonObjectRequest(int method, String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// Copies the parent's headers into a new map, since Volley's default is an immutable empty
		// map, then adds the agent; this overwrites any User-Agent the parent supplied.
		Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
		headers.put(USER_AGENT_HEADER, SearchHelper.USER_AGENT);
		return headers;
	}

}
