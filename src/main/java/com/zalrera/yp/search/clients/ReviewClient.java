/*
 * Submits a review request over HTTP and maps the JSON reply into a ReviewResult. fetchResults
 * sends the query's URL through YPSearchHelper and reads its results object. It then records the
 * query info and response type and, on GOOD_TO_GO, copies the success flag and review id from
 * results.user.review.
 */
package com.zalrera.yp.search.clients;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalrera.movies.interfaces.IClient;
import com.zalrera.movies.modelcore.client.YPClient;
import com.zalrera.movies.modelcore.enums.ResponseType;
import com.zalrera.yp.model.queries.ReviewQuery;
import com.zalrera.yp.model.results.ReviewResult;
import com.zalrera.yp.utils.YPSearchHelper;

import java.net.URL;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

import utilities.Utils;
import utilities.log.Dlog;

public class ReviewClient extends YPClient implements IClient <ReviewQuery, ReviewResult> {

    private static final String CLASS_NAME = ReviewClient.class.getSimpleName();
    /**
     * Result for the current call; each fetchResults replaces it.
     */
    private ReviewResult reviewsResults;

    private static final String REVIEW = "review";
    private static final String USER = "user";
    private static final String SUCCESS = "success";
    private static final String REVIEW_ID = "review_id";
    private URL feed;


    @Override
    public ReviewResult fetchResults(Context ctx, ReviewQuery query)throws Exception {
        // Setup the feed
        feed = new URL(sanitizeURLString(query.getUrlString(ctx)));
        Dlog.d(CLASS_NAME, "Review client query :" + query.getUrlString(ctx));

        reviewsResults = new ReviewResult(query);

        JSONObject jsonObject = null;
        try {
            // The request is tagged review_client; this listener only logs Volley errors.
            jsonObject = YPSearchHelper.getCustomObjectResponse(query.getUrlString(ctx), "review_client", new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Dlog.d(CLASS_NAME, "Volley Error :" + error.getMessage());
                }
            });
        } catch (TimeoutException ex){
            // A timeout does not return early: jsonObject stays null, so the else branch below
            // replaces this timeout type with the generic ERROR.
            setTimeoutError(reviewsResults);
        } catch (Exception e) {
            e.printStackTrace();
        }

        reviewsResults.setQuery(query);


        // A missing response and a missing results object both lead to the else branch.
        JSONObject results = jsonObject != null ? jsonObject.optJSONObject("results") : null;
        if (results != null) {
            JSONObject user = results.optJSONObject(USER);

            reviewsResults.setQueryInfo(getQueryInfo(results));
            // getError on the results object decides whether the success flag and review id are
            // read.
            reviewsResults.setResponseType(getError(results));


            if (reviewsResults.getResponseType() == ResponseType.GOOD_TO_GO) {
                if (user != null) {
                    JSONObject review = user.optJSONObject(REVIEW);

                    if (review != null) {
                        reviewsResults.setSuccess( Utils.optString(review,
                                SUCCESS));
                    }

                    // The review id is written back into the query object, so callers read it
                    // through getQuery().
                    reviewsResults.getQuery().setReviewId( Utils.optString(
                            review, REVIEW_ID));
                }
            }
        }else {
            // The failure type is ERROR, with the message Action failed! and error code 10.
            ResponseType type = null;

            type = ResponseType.ERROR;
            type.setError("Action failed!");
            type.setErrorCode(10);
            reviewsResults.setResponseType(type);
        }

        return reviewsResults;
    }
}
