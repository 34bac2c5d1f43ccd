/*
 * Fetches a movies search response and turns its JSON into a MoviesResult holding theaters and
 * movies with per-theater showtimes, or, for a profile query, one movie's reviews. fetchResults
 * runs the request and sets the response type. It then builds theaters with getTheater before
 * movies with getMovie, because getMovie links each movie id into the theater already stored under
 * its showtime key. The fields offset and result are set by fetchResults and read by the helpers,
 * so one instance should not run two fetches at once. At the end, theaters with no linked movies
 * are dropped.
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
import com.zalrera.movies.modelcore.MovieReview;
import com.zalrera.movies.modelcore.MovieShowtime;
import com.zalrera.movies.modelcore.Showtime;
import com.zalrera.movies.modelcore.Theater;
import com.zalrera.movies.modelcore.enums.ResponseType;
import com.zalrera.movies.modelcore.queries.MoviesQuery;
import com.zalrera.movies.modelcore.results.MoviesResult;
import com.zalrera.yp.Directory;

import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utilities.UIUtils;
import utilities.Utils;
import utilities.location.Placemark;
import utilities.log.Dlog;

public class MoviesClient extends YPClient implements IClient<MoviesQuery, MoviesResult> {
	/**
	 * Tag passed with each request to Utilities.getCustomObjectResponse.
	 */
	public static final String TAG_MOVIES_CLIENT = "movies_client";
    private static final String CLASS_NAME =  MoviesClient.class.getSimpleName();
    // Constants
	private static final String MOVIES = "movies";

	/**
	 * JSON key names read from the response; some name several levels, such as movies, which is
	 * both the object holding the arrays and the array of movies inside it.
	 */
	private static final String SHOWTIMES = "showtimes";
	private static final String THEATERS = "theaters";
	private static final String INPUT = "input";
	private static final String OFFSET = "offset";

	// Movies fields
	private static final String AVERAGE = "average";
	private static final String CAST = "cast";
	private static final String CINEMA_SOURCE_ID = "cinema_source_id";
	private static final String DATE = "date";
	private static final String DIRECTOR = "director";
	private static final String GENRES = "genres";
	private static final String ID = "id";

    private static final String ICON_URL = "icon_url";
	private static final String IMDB_ID = "imdb_id";
	private static final String LARGE_POSTER = "large_poster";
    private static final String MEDIUM_POSTER = "medium_poster";
    private static final String RATING_TYPE = "rating_type";
    private static final String RATING_STRING = "rating_string";
    private static final String PROFILE_URLS = "profile_urls";
    private static final String PROVIDER = "provider";
    private static final String RATINGS = "ratings";
    private static final String RATING = "rating";
    private static final String THIRD_PARTY = "third_party";
	private static final String RELEASED = "released";
	private static final String RELEASE_DATE_UNIX = "release_date_unix";
	private static final String RELEASE_DATE = "release_date";

    private static final String NEXT = "next";

	private static final String LENGTH = "length";
	private static final String STARS = "stars";
	private static final String SMALL_POSTER = "small_poster";
	private static final String PLOT = "plot";
	private static final String POPULARITY = "popularity";
	private static final String PROFILE = "profile";
	private static final String GOOGLE_ID = "google_id";
	private static final String ROTTEN_TOMATOES_ID = "rotten_tomatoes_id";
	private static final String ADVISORY = "advisory";
	private static final String TITLE = "title";
	private static final String TRAILER = "trailer";
    private static final String REVIEWS = "reviews";

	// Showtimes fields
	private static final String TIME = "time";
	private static final String TICKET_PROVIDER = "ticket_provider";
	private static final String TICKET_URL = "ticket_url";

	// Review fields
	private static final String SOURCE = "source";
	private static final String AUTHOR = "author";
	private static final String TEXT = "text";

	// Theaters fields
	private static final String PLACEMARK = "placemark";
	private static final String PRETTY_PHONE = "pretty_phone";
	private static final String PHONE = "phone";
	private static final String TMSID = "tmsid";
	private static final String FANID = "fanid";
	private static final String NAME = "name";


	/**
	 * Offset echoed back in results.input; a non-zero value turns off the past-showtime filter in
	 * getMovie.
	 */
	private int offset;
	/**
	 * Result built by the current fetchResults call; getTheater, getMovie and getReview all write
	 * into it.
	 */
	private MoviesResult result;

	/**
	 * Building this URL from the sanitized query makes a malformed query throw before any request
	 * is sent.
	 */
	private URL feed;

	@Override
	public MoviesResult fetchResults(Context ctx, MoviesQuery query)	throws Exception {
        // Read once and passed to getMovie, where a custom location keeps every showtime instead
        // of dropping past ones.
        boolean isCustomSearch = Directory.IS_CUSTOM_LOCATION;
		feed = new URL(sanitizeURLString(query.getUrlString(ctx)));
		Dlog.d("MoviesClient.fetchResults()", "query " + query.getUrlString(ctx));
		result = new MoviesResult();
		result.setQuery(query);



        JSONObject results = null;
		try {
            // Volley errors are only logged by this listener; the member results of the returned
            // object is what gets parsed.
            JSONObject responseObj = Utilities.getCustomObjectResponse(ctx, sanitizeURLString(query.getUrlString(ctx)),TAG_MOVIES_CLIENT, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Dlog.d(CLASS_NAME, "Volley Error :"+volleyError.getMessage());
                }
            });
			results = responseObj.optJSONObject("results");
		}
        catch(TimeoutException ex){
            // If setTimeoutError sets a response type, the null check in the no-results branch
            // below leaves it in place.
            setTimeoutError(result);
        }
		catch (Exception e) {
			// Any other failure leaves results null, which leads to the no-results branch below.
			e.printStackTrace();
			
		}
		try {

			if (results != null) {
				// getError maps the response to a ResponseType, and only GOOD_TO_GO goes on to
				// parse content.
				result.setResponseType(getError(results));

				if (result.getResponseType() == ResponseType.GOOD_TO_GO) {
					result.setQueryInfo(getQueryInfo(results));

                    // getJSONObject throws when input is missing, which ends in the ERROR result
                    // below; optInt gives 0 when offset is absent.
                    offset = results.getJSONObject(INPUT).optInt(OFFSET);
                    result.getQuery().setOffset(offset);


					JSONObject finalObj = results.optJSONObject(MOVIES);
                    //Get the next fields for movies client
                    try {
                        // The next value lets a later query ask for another offset; a failure here
                        // is only printed, so parsing continues.
                        result.getQueryInfo().setNext(finalObj.optString(NEXT)); //for getting movies with different offset
                    }
                    catch (Exception exxx){
                        exxx.printStackTrace();
                    }


					Dlog.d("MoviesClient.fetchResults()", "query "+query.isProfileHit());
					// Profile queries carry reviews under movies.profile, while other queries
					// carry theaters and movies arrays.
					if (query.isProfileHit()) {
						result.setProfileMovie(new Movie());
						result.getProfileMovie().setReviews(new ArrayList<MovieReview>());
						// A missing profile object throws on the next line and ends in the ERROR
						// result.
						JSONObject profileObj = finalObj.optJSONObject("profile");
						JSONArray jsonArray = profileObj.optJSONArray(REVIEWS);
						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								getReview(jsonArray, i);
							}
						}
					} else {

						// Theaters must be parsed first, because getMovie looks up each showtime's
						// theater id in result.getTheaters().
						JSONArray theatersArray = finalObj.getJSONArray(THEATERS);
						for (int i = 0; i < theatersArray.length(); i++) {
							getTheater(theatersArray, i);
						}

						JSONArray moviesArray = finalObj.getJSONArray(MOVIES);
						for (int i = 0; i < moviesArray.length(); i++) {
							getMovie(moviesArray, ctx, i,isCustomSearch);
						}

					}


				}

				// Keeps only theaters that at least one movie was linked to, in the order of
				// getTheatersList; for example, with theaters A and B and showtimes only at A,
				// just A remains.
				if (result.getTheaters().size() > 0) {
					Map<String, Theater> tempTheaters = new HashMap<String, Theater>();
					List<String> tempTheaterList = new ArrayList<String>();
					for (int i = 0; i < result.getTheaters().size(); i++) {
						if (!result.getTheaters().get(result.getTheatersList().get(i)).getMovieList().isEmpty()) {
							Theater th = result.getTheaters().get(result.getTheatersList().get(i));
							String id = result.getTheatersList().get(i);
							tempTheaters.put(id, th);
							tempTheaterList.add(id);
						}
					}
					
					result.setTheaters(tempTheaters);
					{
						result.setTheatersList(tempTheaterList);
					}
				}

			} else {
				// NO_RESULTS with code 404 is set only when nothing set a response type earlier.
				if (result.getResponseType() == null) {
					ResponseType noResults = ResponseType.NO_RESULTS;
					noResults.setErrorCode(404);
					noResults.setError(
							"We couldn't perform the current search. Please try again later.");
					result.setResponseType(noResults);
				}
			}
		} catch (Exception e) {
			// Any parse failure, such as a missing required key or array, makes the result ERROR
			// with code 503.
			ResponseType error = ResponseType.ERROR;
			error.setError("Search Failed");
			error.setErrorCode(503);
			result.setResponseType(error);
		}
		Dlog.d("MoviesClient.fetchResults()",
				"Movie results " + result + " " + result.getResponseType());
		return result;
	}



	/**
	 * Builds one Movie from moviesArray[i], stores it in result.getMovies() under a new id,
	 * appends that id to getMoviesList() and adds it to each theater where the movie has
	 * showtimes.
	 */
	private void getMovie(JSONArray moviesArray, Context ctx, int i,boolean isCustomSearch) throws JSONException {
		JSONObject movie = moviesArray.getJSONObject(i);
		Movie m = new Movie();
		// The id is a random UUID, not one from the response, so the same movie gets a new id on
		// every fetch; theaters refer to movies by this id.
		m.setId(UUID.randomUUID().toString());
		m.setAdvisory(Utils.optString(movie,ADVISORY));
		m.setCast(Utils.optString(movie, CAST));
		m.setCinemaSourceId(Utils.optString(movie, CINEMA_SOURCE_ID));
		m.setDirectory(Utils.optString(movie, DIRECTOR));
		m.setGenre(Utils.optString(movie, GENRES));
		m.setGoogleId(Utils.optString(movie,GOOGLE_ID));

		m.setImdbId(Utils.optString(movie, IMDB_ID));
		m.setLargePoster(Utils.optString(movie, LARGE_POSTER));
		m.setLength(movie.optInt(LENGTH));
		m.setMediumPoster(Utils.optString(movie, MEDIUM_POSTER));
        // Poster images are preloaded as soon as their URLs are known.
        UIUtils.preloadImage(ctx, m.getMediumPoster());
		m.setPlot(Utils.optString(movie, PLOT));
		m.setPopularity(movie.optInt(POPULARITY));
		m.setProfileUrl(Utils.optString(movie, PROFILE));
		m.setRating(Utils.optString(movie, RATING));
		m.setReleaseDate(Utils.optString(movie,RELEASE_DATE));
		m.setReleaseDateUnix(movie.optLong(RELEASE_DATE_UNIX));
		m.setReleasedDate(Utils.optString(movie, RELEASED));
		m.setRottenTomatoesId(Utils.optString(movie, ROTTEN_TOMATOES_ID));
		m.setSmallPoster(Utils.optString(movie, SMALL_POSTER));
        UIUtils.preloadImage(ctx,m.getSmallPoster());
		m.setStars(movie.optDouble(STARS));
		m.setTitle(Utils.optString(movie, TITLE));
		m.setTrailerUrl(Utils.optString(movie, TRAILER));
		m.setRatingList(new ArrayList<MovieRating>());
        m.setAverage(new MovieRating());

        m.setMovieProfileUrls(new MovieProfileUrls().getProfileUrls(movie.optJSONObject(PROFILE_URLS)));


		// With a ratings object, its average and each third_party entry are parsed; without one,
		// the average is derived from stars.
		JSONObject rating = movie.optJSONObject(RATINGS);
		if (rating != null) {
			JSONObject average = rating.optJSONObject(AVERAGE);
			if (average != null) {
				m.setAverage(parseMovieRating(average));
			}
			JSONArray third_party = rating.optJSONArray(THIRD_PARTY);
			for (int k = 0; third_party != null && k < third_party.length(); k++) {
				m.getRatingList().add(
						parseMovieRating(third_party.optJSONObject(k)));
			}
		}
        else {
			// Stars are scaled by 20 and truncated, so 4.5 stars give 90, and ratingStr becomes
			// 90.0% because getRating returns a double.
			m.getAverage().setRating((int) (m.getStars() * 20));
			m.getAverage().setRatingStr(m.getAverage().getRating()+ "%");
            // A score of zero shows the unavailable message in the provider field; this happens,
            // for example, when stars is missing, since optDouble gives NaN and casting NaN to int
            // gives 0.
            if(m.getAverage().getRating() == 0){
                m.getAverage().setProvider("Ratings for this movie are currently unavailable. Please check back later.");
            }
		}        
         
		Map<String, Showtime> showtimes = new HashMap<String, Showtime>();
		// Maps each theater id to an array of showtime objects for this movie.
		JSONObject showtimesArray = movie.optJSONObject(SHOWTIMES);
		m.setShowtimesList(new ArrayList<String>());
		if (showtimesArray != null) {
			Iterator<?> keys = showtimesArray.keys();
			while (true) {
				if (!keys.hasNext()) {
					break;
				}
				String theaterId = (String) keys.next();
				JSONArray times = showtimesArray.getJSONArray(theaterId);
				Showtime time = new Showtime();
				time.setTheatreId(theaterId);
				m.getShowtimesList().add(theaterId);
				for (int j = 0; j < times.length(); j++) {
					JSONObject item = times.getJSONObject(j);
					
					MovieShowtime showtime = new MovieShowtime(Utils.optString(item,
							TIME), Utils.optString(item, TICKET_URL),Utils.optString(item,
							TICKET_PROVIDER));

                    // Custom locations and later pages keep every showtime; the first page at the
                    // device location drops showtimes that are two or more hours past.
                    if (isCustomSearch || offset != 0) {
                        time.getShowTimes().add(showtime);
                    }
                    else {
                        //Just to check if the showtime is more than two hours from the current time
                        if (!isOverTwoHoursOld(showtime.getTime())) {
                            time.getShowTimes().add(showtime);
                       }
                    }

				}

				showtimes.put(theaterId, time);
				// The theater id must already be in result.getTheaters(); if it is not, the lookup
				// is null, and the exception ends the fetch with ERROR.
				result.getTheaters().get(theaterId).getMovieList().add(m.getId());

			}
		}
		
		m.setShowtimes(showtimes);
		result.getMovies().put(m.getId(), m);
		result.getMoviesList().add(m.getId());

	}

	
	/**
	 * Copies one rating object's fields; optDouble leaves the score as NaN when rating is absent.
	 */
	private static MovieRating parseMovieRating(JSONObject obj){
		MovieRating r = new MovieRating();
		r.setIconUrl(Utils.optString(obj, ICON_URL));
		r.setRating_type(Utils.optString(obj, RATING_TYPE));
		r.setProvider(Utils.optString(obj, PROVIDER));
		r.setRating(obj.optDouble(RATING));
		r.setRatingStr(Utils.optString(obj, RATING_STRING));
		return r;
	}

    /**
     *
     * @param time The label value of the showtime object
     * @return     a boolean true if the given time parameter is at least 2 hours older than the current time
     */
    private static boolean isOverTwoHoursOld(String time){
        try{
            // Expects an hour:minute label such as 14:30; only a non-numeric part is caught, and
            // that case returns false.
            String[] strings = time.split(":");
            Calendar cal = Calendar.getInstance();
            int timeHr = Integer.parseInt(strings[0]);
            int timeMin = Integer.parseInt(strings[1]);

            Calendar cal2 = Calendar.getInstance();
            // Sets today's date with the showtime's hour and minute; seconds and milliseconds keep
            // the current values, so they cancel in the difference.
            cal2.set(Calendar.HOUR_OF_DAY, timeHr);
            cal2.set(Calendar.MINUTE, timeMin);
            // The division happens on longs before widening to float. With the time now 17:00, a
            // 14:30 showtime gives 9,000,000 ms, then 150 minutes, then 2 hours, so it is dropped;
            // a 15:30 showtime gives 1 and is kept.
            float hours = (cal.getTimeInMillis() - cal2.getTimeInMillis()) / 1000 / 60 / 60;
            return hours >= 2;
        }
        catch (NumberFormatException nex){
            return false;
        }

    }	

	/**
	 * Stores the theater under its response id in result.getTheaters() and appends the id to
	 * getTheatersList(). A duplicate id replaces the map entry but adds a second list entry, and a
	 * missing placemark object throws.
	 */
	private void getTheater(JSONArray theatersArray, int i) throws JSONException {
		JSONObject theater = theatersArray.getJSONObject(i);
		Theater t = new Theater();
		t.setId(Utils.optString(theater, ID));
		t.setFanid(Utils.optString(theater, FANID));
		t.setTmsid(Utils.optString(theater, TMSID));
		t.setName(Utils.optString(theater, NAME));
		t.setPhoneNumber(Utils.optString(theater, PHONE));
		t.setPrettyPhone(Utils.optString(theater, PRETTY_PHONE));

		Placemark placemarkParser = new Placemark();
		t.setPlacemark((placemarkParser.getPlacemark(theater
				.getJSONObject(PLACEMARK))));
		result.getTheaters().put(t.getId(), t);
		result.getTheatersList().add(t.getId());

	}

	/**
	 * Appends to the profile movie that fetchResults created, so that movie and its reviews list
	 * must exist first.
	 */
	private void getReview(JSONArray jsonArray, int i) throws JSONException {
		JSONObject review = jsonArray.getJSONObject(i);
		MovieReview r = new MovieReview();
		r.setAuthor(Utils.optString(review, AUTHOR));
		r.setDate(Utils.optString(review, DATE));
		r.setDescription(Utils.optString(review, TEXT));
		r.setId(Utils.optString(review, ID));
		r.setSource(Utils.optString(review, SOURCE));
		result.getProfileMovie().getReviews().add(r);
	}

}
