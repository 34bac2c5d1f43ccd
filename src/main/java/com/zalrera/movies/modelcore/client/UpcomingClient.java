/*
 * Fetches an upcoming-movies response and fills the upcoming list of a MoviesResult with one Movie
 * for each entry of movies.upcoming_movies. fetchResults checks the query URL, requests the JSON
 * and sets a response type, and it parses only when that type is GOOD_TO_GO. getMovie and
 * parseMovieRating turn each entry and its ratings into model objects. The result is local to each
 * call, so fetches share no state.
 */
package com.zalrera.movies.modelcore.client;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalrera.movies.Utilities;
import com.zalrera.movies.interfaces.IClient;
import com.zalrera.movies.modelcore.Movie;
import com.zalrera.movies.modelcore.MovieProfileUrls;
import com.zalrera.movies.modelcore.MovieRating;
import com.zalrera.movies.modelcore.enums.ResponseType;
import com.zalrera.movies.modelcore.queries.MoviesQuery;
import com.zalrera.movies.modelcore.results.MoviesResult;

import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONObject;

import utilities.Utils;
import utilities.log.Dlog;

public class UpcomingClient extends YPClient implements	IClient<MoviesQuery, MoviesResult> {

    /**
     * Tag passed with each request to Utilities.getCustomObjectResponse.
     */
    public static final String TAG_UPCOMING_CLIENT = "upcoming_client";
    private static final String CLASS_NAME =  UpcomingClient.class.getSimpleName();

	@Override
	public MoviesResult fetchResults(Context ctx, MoviesQuery query) throws Exception {
		Dlog.d("UpcomingClient.fetchResults()",
				"query " + query.getUrlString(ctx));
		MoviesResult result = new MoviesResult();
		result.setQuery(query);
		// Fails early with MalformedURLException on a bad query URL
		new URL(sanitizeURLString(query.getUrlString(ctx)));


        JSONObject results = null;
		try {
            JSONObject responseObj = Utilities.getCustomObjectResponse(ctx, query.getUrlString(ctx),TAG_UPCOMING_CLIENT, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Dlog.d(CLASS_NAME, "Volley Error :"+volleyError.getMessage());
                }
            });
			results = responseObj.optJSONObject("results");
		}
		catch (TimeoutException ex){
			// A timeout is only printed, so results stays null and the result gets NO_RESULTS
			// below.
			ex.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
			
		}

		try {
			if (results != null) {
				// getError maps the response to a ResponseType, and only GOOD_TO_GO goes on to
				// parse content.
				result.setResponseType(getError(results));

				if (result.getResponseType() == ResponseType.GOOD_TO_GO) {
					result.setQueryInfo(getQueryInfo(results));

					// If movies or upcoming_movies is missing, the next lines throw, which gives
					// an ERROR result with code 503.
					JSONObject finalObj = results.optJSONObject("movies");
					JSONArray jsonArray = finalObj
							.optJSONArray("upcoming_movies");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.optJSONObject(i);
						// A null entry from optJSONObject throws inside getMovie and fails the
						// whole fetch.
						result.getUpcomingMovies().add(getMovie(object));
					}

				}

			} else {
				// NO_RESULTS with code 404 is set only when no response type was set before.
				if (result.getResponseType() == null) {
					ResponseType noResults = ResponseType.NO_RESULTS;
					noResults.setErrorCode(404);
					noResults.setError(
							"We couldn't perform the current search. Please try again later.");
					result.setResponseType(noResults);
				}
			}
		} catch (Exception e) {
			ResponseType error = ResponseType.ERROR;
			error.setError("Search Failed");
			error.setErrorCode(503);
			result.setResponseType(error);
		}
		Dlog.d("UpcomingClient.fetchResults()",
				"Movie results " + result + " " + result.getResponseType());
		return result;
	}

	/**
	 * Reads fields with org.json's optString directly, so a missing text field gives an empty
	 * string. Unlike MoviesClient, it assigns no id, reads no showtimes and preloads no posters.
	 */
	private Movie getMovie(JSONObject obj) {
		Movie m = new Movie();
		m.setRottenTomatoesId(obj.optString("rotten_tomatoes_id"));
		m.setGoogleId(obj.optString("google_id"));
		m.setImdbId(obj.optString("imdb_id"));
		m.setTitle(obj.optString("title"));
		m.setGenre(obj.optString("genres"));
		m.setCast(obj.optString("cast"));
		m.setDirectory(obj.optString("director"));
		m.setPlot(obj.optString("plot"));
		m.setLength(obj.optInt("length"));
		m.setRating(obj.optString("rating"));
		m.setStars(obj.optDouble("stars"));
		m.setReleaseDate(obj.optString("released"));
		m.setReleaseDate(obj.optString("release_date"));
		m.setReleaseDateUnix(obj.optLong("release_date_unix"));
		m.setSmallPoster(obj.optString("small_poster"));
		m.setMediumPoster(obj.optString("medium_poster"));
		m.setLargePoster(obj.optString("large_poster"));
		m.setTrailerUrl(obj.optString("trailer"));
		m.setProfileUrl(obj.optString("profile"));
		m.setRatingList(new ArrayList<MovieRating>());
		m.setAverage(new MovieRating());
        m.setMovieProfileUrls(new MovieProfileUrls().getProfileUrls(obj.optJSONObject("profile_urls")));

		JSONObject rating = obj.optJSONObject("ratings");
		if (rating != null) {
			JSONObject average = rating.optJSONObject("average");
			if (average != null) {
				m.setAverage(parseMovieRating(average));
			}
			JSONArray third_party = rating.optJSONArray("third_party");
			for (int k = 0; third_party != null && k < third_party.length(); k++) {
				m.getRatingList().add(
						parseMovieRating(third_party.optJSONObject(k)));
			}
		} else {
			// Without ratings, the average is stars times 20 truncated, and ratingStr is built
			// from the int here, so 4.5 stars give 90%.
			m.getAverage().setRating((int) (m.getStars() * 20));
			m.getAverage().setRatingStr(((int) (m.getStars() * 20)) + "%");
            // A zero score, including a missing stars value that optDouble returns as NaN, puts
            // the unavailable message in the provider field.
            if(m.getAverage().getRating() == 0){
                m.getAverage().setProvider("Ratings for this movie are currently unavailable. Please check back later.");
            }
		}

		return m;
	}

	/**
	 * Copies one rating object's fields; optDouble leaves the score as NaN when rating is absent.
	 */
	private static MovieRating parseMovieRating(JSONObject obj){
		MovieRating r = new MovieRating();
		r.setIconUrl(Utils.optString(obj, "icon_url"));
		r.setRating_type(Utils.optString(obj, "rating_type"));
		r.setProvider(Utils.optString(obj, "provider"));
		r.setRating(obj.optDouble("rating"));
		r.setRatingStr(Utils.optString(obj, "rating_string"));
		return r;
	}

}
