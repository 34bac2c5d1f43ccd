package com.zalrera.yp.search.clients;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalrera.movies.interfaces.IClient;
import com.zalrera.movies.modelcore.client.YPClient;
import com.zalrera.yp.model.queries.BusinessImageVotingQuery;
import com.zalrera.yp.model.results.BusinessImageVotingResult;
import com.zalrera.yp.utils.YPSearchHelper;

import java.net.URL;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

import utilities.Utils;
import utilities.log.Dlog;

/**
 * Process the results for a particular Business image voting request
 * How to use:
 * <pre>
 * 1. Create your query
 * 2. Create the result and set the query to it
 * 3. pass the query to the fetchResults() method
 * <code><br>
 * BusinessImageVotingQuery query = new BusinessImageVotingQuery(mContext);<br>
 * 
 * BusinessImageVotingResult bRes = new BusinessImageVotingResult();<br>
 * bRes.setQuery(query);<br>
 * <br>
 * 
 * BusinessImageVotingClient Client = new BusinessImageVotingClient();<br>
 * Client.fetchResults(context, bRes.getQuery());<br></code>
 * </pre>
 */

public class BusinessImageVotingClient extends YPClient implements IClient<BusinessImageVotingQuery, BusinessImageVotingResult> {

	/**
	 * Tag used for every Dlog message from this client.
	 */
	private final static String CLASS_NAME = BusinessImageVotingClient.class.getSimpleName();

	/**
	 ***************************************************************************************************************************************************************************
	 * JSON OBJECTS START
	 ***************************************************************************************************************************************************************************
	 **/

	/** Contains items of json profiles */
	private static final String PROFILES = "profiles";
	/** Contains items of json score */
	private static final String SCORE = "score";
	/** Contains items of json uid */
	private static final String UID = "uid";
	/** Contains items of json url */
	private static final String URL = "url";
	/** Contains items of json success */
	private static final String SUCCESS = "success";

	/**
	 * Never returns null. On a timeout the result carries the timeout error; on any other failure
	 * only the query is set.
	 */
	@Override
	public BusinessImageVotingResult fetchResults(Context context, BusinessImageVotingQuery query) throws Exception {
		BusinessImageVotingResult result = null;
		JSONObject jsonObject = null;
		result = new BusinessImageVotingResult();
		String requestedUrl = sanitizeURLString(query.getUrlString(context));
		Dlog.d(CLASS_NAME, "Business image voting query :" + requestedUrl);
		Dlog.d("_API ", CLASS_NAME+ "-Business image voting query :" + requestedUrl);
		// Validates the URL; throws MalformedURLException if it is invalid
		new URL(requestedUrl);
		try {
			// A missing "results" key throws here and is swallowed below, so jsonObject stays
			// null.
			jsonObject = YPSearchHelper.getCustomObjectResponse(requestedUrl, "business_image_voting_client", new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Dlog.d(CLASS_NAME, "Volley Error :" + error.getMessage());
				}
			}).getJSONObject("results");

		} catch (TimeoutException e) {
			setTimeoutError(result);

		} catch (Exception e) {
			// exception getting the json, but we still need to return the
			// result, so
			// do nothing
		}

		// Set after the fetch so the query is attached on every path, including failures.
		result.setQuery(query);
		if (jsonObject != null) {

			// "profiles" is read as a JSON object, not an array.
			JSONObject profileArray = jsonObject.optJSONObject(PROFILES);
			if (profileArray == null) {
				return result;
			}
			// optInt gives 0 and optBoolean gives false when the key is absent.
			result.setScore(profileArray.optInt(SCORE));
			result.setUid(Utils.optString(profileArray, UID));
			result.setUrl(Utils.optString(profileArray, URL));
			result.setSuccess(profileArray.optBoolean(SUCCESS));
		}

		return result;
	}

}
