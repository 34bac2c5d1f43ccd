/*
 * Provides blocking wrappers around Volley requests sent through the application's shared request
 * queue. Each wrapper uses a RequestFuture as both the success and error listener, queues the
 * request on Directory's queue and waits on the future with a timeout. It returns the JSON body,
 * or reports interruption, request failure or timeout to the caller's errorListener and returns
 * null. USER_AGENT is a static field inherited from SearchHelper, and some wrappers overwrite it
 * before sending.
 */
package com.zalrera.yp.utils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.zalrera.movies.volley.CustomJsonObjectRequest;
import com.zalrera.movies.volley.MultipartRequest;
import com.zalrera.yp.Directory;
import com.zalrera.yp.model.queries.UserQuery;

import java.io.File;
import java.net.URL;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

import utilities.SearchHelper;
import utilities.log.Dlog;

public class YPSearchHelper extends SearchHelper {

    /**
     * Built once when the class loads, from the application type.
     */
    private static final String YP_USER_AGENT="AndroidZalrera_" +
            Directory.APPLICATION_TYPE +"_V5.8";
    public static String getInputStream(URL requestedURL) throws TimeoutException,
            Exception {
        // USER_AGENT is static, so this assignment stays in effect for every later caller of
        // SearchHelper, not only this request.
        USER_AGENT = YP_USER_AGENT;
        return getInputStreamResponse(requestedURL);
    }

    public static JSONObject getJsonObjectResponse(String url,
                                                   String tag,
                                                   Response.ErrorListener errorListener) throws
            TimeoutException, Exception {
        // Because the future is also the error listener, a Volley error surfaces as an
        // ExecutionException from get.
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        JsonObjectRequest request = new JsonObjectRequest(url,
                new JSONObject(), future, future);
        Directory.getInstance().addToRequestQueue(request, tag);
        try {
            // Blocks the calling thread for up to 10 seconds.
            return future.get(10, TimeUnit.SECONDS);

        } catch (InterruptedException e) {
            errorListener.onErrorResponse(new VolleyError(e));
        } catch (ExecutionException e) {
            errorListener.onErrorResponse(new VolleyError(e));
        } catch (TimeoutException e) {
            errorListener.onErrorResponse(new VolleyError(e));
        } catch (OutOfMemoryError om) {
        }

        return null;
    }

    /**
     * Sends the file at the query's path as a multipart request and parses the response string
     * into a JSONObject; a JSONException from that parse is not caught and reaches the caller.
     */
    public static JSONObject uploadImageJsonObjectResponse(String url,
                                                           UserQuery searchQuery,
                                                           Response.ErrorListener errorListener) throws TimeoutException, Exception {
        RequestFuture<String> future = RequestFuture.newFuture();
        File image = new File(searchQuery.getFilePath());
        MultipartRequest imageUploadReq = new MultipartRequest(url,
                future, future, image);
        // Uses a fixed tag rather than a caller-supplied one.
        Directory.getInstance().addToRequestQueue(imageUploadReq, "upload_profile_image");

        try {
            return new JSONObject(future.get(10, TimeUnit.SECONDS));

        } catch (InterruptedException e) {
            Dlog.d("UserClient.fetchResults()", "InterruptedException");
            errorListener.onErrorResponse(new VolleyError(e));
        } catch (ExecutionException e) {
            Dlog.d("UserClient.fetchResults()", "ExecutionException");
            errorListener.onErrorResponse(new VolleyError(e));
        } catch (TimeoutException e) {
            Dlog.d("UserClient.fetchResults()", "TimeoutException");
            errorListener.onErrorResponse(new VolleyError(e));
        } catch (OutOfMemoryError om) {
            Dlog.d("UserClient.fetchResults()", "OutOfMemoryError");
            errorListener.onErrorResponse(new VolleyError(om));
        }
        return null;
    }

    public static JSONObject getCustomObjectResponse(String url, String tag,
                                                   Response.ErrorListener errorListener) throws
            TimeoutException, Exception {
        USER_AGENT = YP_USER_AGENT;
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        CustomJsonObjectRequest request = new CustomJsonObjectRequest(Request
                .Method.GET, url, null, future, future);

        // DefaultRetryPolicy takes an initial timeout in milliseconds, a maximum retry count and a
        // backoff multiplier; here they are 0 and -1.
        request.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy
                .DEFAULT_BACKOFF_MULT));

        Directory.getInstance().addToRequestQueue(request, tag);
        try {
            // Waits up to 20 seconds, twice as long as the other two wrappers.
            return future.get(20, TimeUnit.SECONDS);

        } catch (InterruptedException e) {
            errorListener.onErrorResponse(new VolleyError(e));
        } catch (ExecutionException e) {
            errorListener.onErrorResponse(new VolleyError(e));
        } catch (TimeoutException e) {
            errorListener.onErrorResponse(new VolleyError(e));
        } catch (OutOfMemoryError e) {
            errorListener.onErrorResponse(new VolleyError(e));
        }

        return null;
    }
}
