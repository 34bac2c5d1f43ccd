/*
 * Fetches one business profile over HTTP and turns its JSON into a ProfileResult. fetchResults
 * first checks the query URL for a single redirect without following it, downloads JSON from the
 * redirect target, and then reads the first listing of the featured block, or the organic block
 * when featured is absent. The listing's details, URLs, deal block, images, reviews and additional
 * info are copied into the result. Reviews are then sorted with a comparator that is given the
 * signed-in user's uid. grabDeal, grabReviews and parseReview write into the result field, so they
 * only work after fetchResults has assigned it in the same call.
 */
package com.zalrera.yp.search.clients;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalrera.movies.interfaces.IClient;
import com.zalrera.movies.modelcore.client.YPClient;
import com.zalrera.movies.modelcore.enums.ResponseType;
import com.zalrera.yp.model.AdditionalInfo;
import com.zalrera.yp.model.BusinessAdditionalInfo;
import com.zalrera.yp.model.BusinessImage;
import com.zalrera.yp.model.DealItem;
import com.zalrera.yp.model.DealListing;
import com.zalrera.yp.model.Review;
import com.zalrera.yp.model.UrlGroup;
import com.zalrera.yp.model.UserInfo;
import com.zalrera.yp.model.comparators.ReviewsComparator;
import com.zalrera.yp.model.queries.ProfileQuery;
import com.zalrera.yp.model.results.ProfileResult;
import com.zalrera.yp.utils.UserUtils;
import com.zalrera.yp.utils.YPSearchHelper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utilities.Utils;
import utilities.location.LatLng;
import utilities.location.Placemark;
import utilities.log.Dlog;

/**
 * Maps a ProfileQuery to a ProfileResult; sanitizeURLString, getError and setTimeoutError are not
 * defined in this class and come from its supertypes.
 */
public class ProfileClient extends YPClient implements IClient <ProfileQuery, ProfileResult> {

    private static final String CLASS_NAME = ProfileClient.class.getSimpleName();
    /**
     * Result built by the current fetchResults call; each call replaces it at the start and the
     * private helpers add to it, so concurrent calls on one instance would share it.
     */
    private ProfileResult result;

    private static final String EMAILS = "emails";
    private static final String MENU = "menu";
    private static final String PRODUCTS = "products";
    private static final String EVENTS = "events";
    private static final String LINKS = "links";
    private static final String VIDEOS = "videos";
    private static final String BIOS = "bios";
    /**
     * Error text stored on the NO_RESULTS response type when no results object could be read.
     */
    private static final String NO_PROFILE_RETURNED = "No details were returned. Please try again later.";
    private static final boolean DEBUG_THIS = false;
    private static final String LISTINGS = "listings";
    private static final String DETAILS = "details";
    private static final String CAPTION_TEXT = "caption_text";
    private static final String _404_ERROR_COUNT = "404_error_count";
    private static final String HEIGHT = "height";
    private static final String ID = "id";
    private static final String LISTING_ID = "listing_id";
    private static final String URL = "url";
    private static final String WIDTH = "width";
    private static final String BUSINESS_NAME = "business_name";
    private static final String STATUS_FLAG = "status_flag";
    private static final String TAGS = "tags";
    /**
     * HTTP response header name, not a JSON key; getRedirectLocation reads the redirect target
     * from it.
     */
    private static final String LOCATION = "Location";
    private static final String PROVIDER = "provider";
    private static final String USER_FULL_NAME = "user_full_name";
    private static final String DELETED = "deleted";
    private static final String AGGREGATE_SCORE = "aggregate_score";
    private static final String USER_SCORE = "user_score";
    private static final String FEATURED = "featured";
    private static final String ORGANIC = "organic";
    private static final String URLS = "urls";
    private static final String IMAGES = "images";
    private static final String REVIEWS = "reviews";
    private static final String TYPE = "type";
    private static final String TITLE_JSON = "title";
    private static final String URL_JSON = "url";
    private static final String ADDITIONAL = "additional";
    private static final String TITLE = "title";
    private static final String TEXT_JSON = "text";
    private static final String UID_JSON = "uid";
    private static final String RATING_JSON = "rating";
    private static final String ZALRERA_ID_JSON = "zalrera_id";
    private static final String REVIEW_ID_JSON = "review_id";
    private static final String AUTHOR_JSON = "author";
    private static final String PROVIDER_JSON = "review_provider";
    private static final String THOROUGHFARE = "thoroughfare";
    private static final String LOCALTIY = "locality";
    private static final String ADMINISTRATIVE_AREA_CODE = "administrative_area_code";
    private static final String COUNTRY_CODE = "country_code";
    private static final String POSTAL_CODE = "postal_code";
    private static final String PHONE = "phone";
    private static final String DATE_JSON = "date";
    private static final String DEALS = "deals";
    private static final String PLACEMARK = "placemark";
    private static final String END_DATE = "end_date";
    private static final String END_TIMESTAMP = "end_timestamp";
    private static final String OFFER_TYPE = "offer_type";
    private static final String ITEMS = "items";

    /**
     * getInputStream() returns the content of the resource the given URL redirects to,
     * or an empty string when there is no redirect.
     * @param requested
     * @return
     */
    String getInputStream(URL requested) throws TimeoutException, Exception {
        URL rbu;
        // Stays empty unless getRedirectLocation finds a 301, 302 or 303, so a URL that answers
        // 200 directly yields an empty string rather than its body.
        String inputStream = "";
        String location = getRedirectLocation(requested);

        if(location != null){
            rbu = new URL(location);
            inputStream = YPSearchHelper.getInputStream(rbu);
        }

        return inputStream;
    }



    /**
     * Like getInputStream, this reads only the redirect target: a URL that answers directly
     * returns null, and fetchResults then ends in its no-results branch.
     */
    JSONObject getJsonObject(URL requested) throws TimeoutException, Exception{
        JSONObject jsonobj = null;


        String location = getRedirectLocation(requested);
        if(location != null){
            // The request goes through YPSearchHelper under the tag profile_client; this listener
            // only logs Volley errors and does not change jsonobj.
            jsonobj = YPSearchHelper.getCustomObjectResponse(location, "profile_client", new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Dlog.d(CLASS_NAME, "Volley Error :" + error.getMessage());
                }
            });
        }
        return jsonobj;
    }


    /**
     * getRedirectLocation() gets the redirect URL, or null when the response is not a redirect
     * @param requested
     * @return
     */
    private static String getRedirectLocation(URL requested) throws TimeoutException, Exception {
        String location = null;

        boolean redirect = false;
        //GET RESPONSE
        HttpURLConnection con = (HttpURLConnection) requested.openConnection();
        // Automatic following must be off, otherwise the connection would report the final status,
        // and the 3xx code and Location header checked below would never be seen.
        con.setInstanceFollowRedirects(false);
        // Only the connect phase is bounded here, at 20000 ms (20 s); no read timeout is set.
        con.setConnectTimeout(20000);
        con.connect();

        int status = con.getResponseCode();

        // Only 302, 301 and 303 count as redirects; 200 and every other status leave location
        // null.
        if(status == HttpURLConnection.HTTP_OK){
            redirect = false;
        }else{
            if (status == HttpURLConnection.HTTP_MOVED_TEMP|| status == HttpURLConnection.HTTP_MOVED_PERM
                    || status == HttpURLConnection.HTTP_SEE_OTHER)
                redirect = true;
        }

        if(redirect){

            //GET REDIRECT URL
            location = con.getHeaderField(LOCATION);
        }
        // The connection is closed before returning, so the caller fetches the redirect target on
        // a new connection.
        con.disconnect();
        return location;
    }





    /**
     * The request URL is built from the sanitized query string, while the two log lines below
     * record the unsanitized string.
     */
    @Override
    public ProfileResult fetchResults(Context ctx, ProfileQuery query)throws Exception {
        //Setup the feed
        URL feed = new URL(sanitizeURLString(query.getUrlString(ctx)));

        Dlog.d(CLASS_NAME, "Profile client query :" + query.getUrlString(ctx));

        Dlog.d("_API", "Profile Client query-" + query.getUrlString(ctx));

        // Must be assigned before grabDeal, grabReviews and parseReview run, since they write
        // through this field.
        result = new ProfileResult(query);

        JSONObject results = null;

        try {
            JSONObject obj = getJsonObject(feed);
            // Any failure in the fetch or in reading "results" leaves results null, which leads to
            // the NO_RESULTS branch below. A timeout returns with the timeout error instead.
            results = obj.getJSONObject("results");
        } catch (TimeoutException e) {
            // The timeout path returns at once, skipping both the parsing and the NO_RESULTS
            // branch.
            setTimeoutError(result);
            return result;
        } catch (Exception e) {

            e.printStackTrace();
        }


        if (results != null) {
            // getError decides from the results object whether the payload is usable; only
            // GOOD_TO_GO leads to parsing, and any other type is returned unchanged.
            result.setResponseType(getError(results));
            if (result.getResponseType() == ResponseType.GOOD_TO_GO) {
                // A featured block takes precedence; the organic block is read only when results
                // has no featured object.
                JSONObject featured = results.optJSONObject(FEATURED);

                if (featured == null) {
                    featured = results.optJSONObject(ORGANIC);
                }

                JSONArray listings = featured
                        .getJSONArray(LISTINGS);

                // Only the first listing is used as the profile; any further listings are ignored.
                JSONObject profile = listings.getJSONObject(0);

                result.setId( Utils.optString(profile, LISTING_ID));



                // Unlike the opt calls, getJSONObject throws JSONException when details is absent,
                // and that exception propagates out of fetchResults.
                JSONObject details = profile.getJSONObject(DETAILS);

                // Set the business details.
                ClientHelper.getBusinessDetails(details, result.getProfile()
                        .getDetails(), null);

                // Set Urls
                JSONObject urls = profile.optJSONObject(URLS);
                // Without a urls object, setUrls is not called and the profile's existing UrlGroup
                // is left as it was.
                if (urls != null) {
                    result.getProfile().setUrls(
                            UrlGroup.getUrlGroupFromJson(urls));
                }




                // Runs after the business details are filled because grabDeal points its
                // DealListing at that same details object.
                grabDeal(profile, urls);


                JSONArray images = profile.optJSONArray(IMAGES);
                // Null array entries are skipped, so the images list can be shorter than the JSON
                // array; missing numeric fields become 0 through optInt, and missing coordinates
                // become NaN through optDouble.
                if (images!=null) {
                    for (int k = 0; k < images.length(); k++) {
                        JSONObject image = images.optJSONObject(k);

                        BusinessImage img = new BusinessImage();

                        if (image != null) {
                            img.setAggreateScore(image.optInt(AGGREGATE_SCORE));
                            img.setBusinessName( Utils.optString(image, BUSINESS_NAME));
                            img.setCaption( Utils.optString(image, CAPTION_TEXT));
                            img.setDeleted( Utils.optString(image, DELETED));
                            img.setErrorCount(image.optInt(_404_ERROR_COUNT));
                            img.setHeight(image.optInt(HEIGHT));
                            img.setId( Utils.optString(image, ID));

                            LatLng ll = new LatLng();
                            ll.setLat(image.optDouble("latitude"));
                            ll.setLng(image.optDouble("longitude"));

                            img.setLocation(ll);

                            img.setProvider( Utils.optString(image, PROVIDER));
                            img.setStatusFlag(image.optInt(STATUS_FLAG));
                            img.setTags( Utils.optString(image, TAGS));
                            img.setUrl( Utils.optString(image, URL));
                            img.setUserFullName( Utils.optString(image, USER_FULL_NAME));
                            img.setWidth(image.optInt(WIDTH));
                            img.setUserScore(image.optInt(USER_SCORE));

                            result.getImages().add(img);
                        }
                    }
                }


                // Reviews are parsed here but sorted only at the end, once the user's uid is
                // known.
                grabReviews(profile);



                JSONObject additional = profile.optJSONObject(ADDITIONAL);

                BusinessAdditionalInfo bai = new BusinessAdditionalInfo();
                // Menu url
                Dlog.d("profile client", "menuhit = " + result.getProfile().getUrls().getProfileMenuHit(), false);
                // When the profile has a menu URL, it becomes the first menu entry, titled Main
                // Menu, ahead of any menu entries from the additional block appended below.
                if (!TextUtils.isEmpty(result.getProfile().getUrls().getProfileMenuHit())) {
                    String url = result.getProfile().getUrls().getProfileMenuHit();
                    String title = "Main Menu";
                    AdditionalInfo ai = new AdditionalInfo();
                    ai.setTitle(title);
                    ai.setUrl(url);
                    bai.getMenu().add(ai);
                }
                // Without an additional object, bai holds at most the Main Menu entry; getInfoList
                // turns absent arrays into empty lists, so each addAll can run unconditionally.
                if (additional != null) {
                    JSONArray videos = additional.optJSONArray(VIDEOS);
                    JSONArray links = additional.optJSONArray(LINKS);
                    JSONArray emails = additional.optJSONArray(EMAILS);
                    JSONArray menu = additional.optJSONArray(MENU);
                    JSONArray products = additional.optJSONArray(PRODUCTS);
                    JSONArray events = additional.optJSONArray(EVENTS);
                    JSONArray bios = additional.optJSONArray(BIOS);

                    bai.getBios().addAll(getInfoList(bios));
                    bai.getEmails().addAll(getInfoList(emails));
                    bai.getEvents().addAll(getInfoList(events));
                    bai.getLinks().addAll(getInfoList(links));
                    bai.getMenu().addAll(getInfoList(menu));
                    bai.getProducts().addAll(getInfoList(products));
                    bai.getVideos().addAll(getInfoList(videos));

                }

                result.setAdditionalInfo(bai);

                ReviewsComparator comp = new ReviewsComparator();

                // uid stays null when no user info is stored; the comparator receives it either
                // way.
                UserInfo userInfo = UserUtils.getUserInfo(ctx);
                String uid = null;
                if(userInfo != null){
                    uid = userInfo.getUid();
                }

                comp.setUid(uid);

                // Sorts the reviews list in place; grabReviews guarantees the list exists even
                // when the profile has no reviews.
                Collections.sort( result.getProfile().getDetails().getReviews(), comp);


            }

        } else {
            // Reached when results could not be read. The response becomes NO_RESULTS with
            // NO_PROFILE_RETURNED as its message and 0 as its error code.
            ResponseType type = null;

            type = ResponseType.NO_RESULTS;
            type.setError(NO_PROFILE_RETURNED);
            type.setErrorCode(0);
            result.setResponseType(type);

        }

        return result;
    }

    /**
     * Reviews sit two levels deep, as an array named reviews inside an object named reviews; the
     * length check skips an object with no keys, and each array element goes to parseReview, which
     * appends to the profile's list.
     */
    private void grabReviews(JSONObject profile) throws JSONException {
        JSONObject profileReviewsObj = profile.optJSONObject(REVIEWS);
        JSONArray reviews;

        // If there are no reviews getReviews() will return null.
        if(result.getProfile().getDetails().getReviews() == null){
            // Creating the list up front lets parseReview add to it and lets fetchResults sort it
            // without null checks.
            result.getProfile().getDetails().setReviews(new ArrayList<Review>());
        }

        // profileReviewsObj null means there were no reviews so we move on.
        if (profileReviewsObj != null && profileReviewsObj.length() > 0) {

            // Get List of Reviews.
            reviews = profileReviewsObj.optJSONArray(REVIEWS);

            // An element that is not a JSON object makes getJSONObject throw, which ends the loop
            // and propagates out of fetchResults.
            for (int p = 0; p < reviews.length(); p++) {
                JSONObject review = reviews.getJSONObject(p);
                parseReview(review);

            }

        }
    }

    /**
     * Builds one DealListing from the profile's deals block and stores it on the result only after
     * every item has parsed. Any exception is caught and ignored, which leaves the result without
     * a listing.
     */
    private void grabDeal(JSONObject profile, JSONObject urls) throws JSONException {
        // Get the deals.
        try {
            DealListing listing = new DealListing();

            JSONObject dealJson = profile.optJSONObject(DEALS);

            if (dealJson != null) {
                // The listing shares the profile's details object instead of parsing its own copy.
                listing.setDetails(result.getProfile().getDetails());

                // The placemark comes from the profile, not from the deals block, and its country
                // code is passed into each deal's details parsing.
                Placemark p = new Placemark();
                p.getPlacemark(profile
                        .optJSONObject(PLACEMARK));

                listing.setPlacemark(p);

                // Unlike the deals object itself, the items array is required; if it is absent,
                // the call throws and the catch below drops the whole listing.
                JSONArray dealsItems = dealJson.getJSONArray(ITEMS);

                for (int j = 0; j < dealsItems.length(); j++) {
                    JSONObject deal = dealsItems.getJSONObject(j);

                    DealItem item = new DealItem();

                    // Parse the deal details.
                    ClientHelper.getBusinessDetails(
                            deal.optJSONObject(DETAILS),
                            item.getDetails(), listing.getPlacemark()
                                    .getCountryCode());

                    JSONObject dealUrls = deal.optJSONObject(URLS);
                    if (dealUrls != null) {
                        // Set the UrlGroup.
                        item.setUrlGroup(UrlGroup.getUrlGroupFromJson(dealUrls));
                    }

                    // Check if there is an end date.
                    JSONObject additional = deal.getJSONObject(ADDITIONAL);
                    // end_timestamp is in seconds while Calendar takes milliseconds, so a value of
                    // 90 becomes 90000 ms.
                    if (additional.has(END_TIMESTAMP)) {
                        Calendar endDate = Calendar.getInstance();
                        endDate.setTimeInMillis((additional.optLong(END_TIMESTAMP) * 1000l));

                        item.setEndDate(endDate);
                    }

                    // The raw end_date string is stored separately from the parsed timestamp, so
                    // an item can carry one without the other.
                    item.setEndDateStr( Utils.optString(additional, END_DATE));

                    // Check if the deal is a coupon or a
                    // deal.
                    String offerType =  Utils
                            .optString(additional, OFFER_TYPE);
                    // The comparison is exact and case-sensitive: only Coupon increments the
                    // coupon count, and any other offer type counts as a deal.
                    if (offerType.equals("Coupon")) {
                        // Add it to the coupon count.
                        listing.setCouponNum(listing.getCouponNum() + 1);
                    } else {
                        // It is a deal.
                        listing.setDealsNum(listing.getDealsNum() + 1);
                    }

                    item.setDealType(offerType);

                    listing.getItems().add(item);
                }
                result.setListing(listing);
            }

        } catch (Exception e) {

        }
    }

    /**
     * Fills one Review from its JSON object. A failure at any field stops the filling at that
     * point, but the partly filled review is still appended, so the list keeps one entry per array
     * element.
     */
    private void parseReview(JSONObject review) {
        Review rv = new Review();

        try {
            rv.setUid( Utils.optString(review, UID_JSON));
            rv.setTitle( Utils.optString(review, TITLE_JSON));

            // A blank rating becomes 0. Otherwise the value is trimmed and parsed, so " 4 " gives
            // 4, while a non-numeric value throws NumberFormatException and ends the parsing
            // early.
            if (!TextUtils.isEmpty(Utils.optString(review, RATING_JSON))) {
                rv.setRating(Integer.valueOf( Utils
                        .optString(review, RATING_JSON).trim()));
            } else {
                rv.setRating(0);
            }

            rv.setText( Utils.optString(review, TEXT_JSON));
            rv.setAuthor( Utils.optString(review, AUTHOR_JSON));
            rv.setUrl( Utils.optString(review, URL_JSON));
            rv.setDate( Utils.optString(review, DATE_JSON));
            // The display form drops the first five characters and turns dashes into slashes, so a
            // date shaped YYYY-MM-DD shows as MM/DD; a date shorter than five characters makes
            // substring throw.
            rv.setDisplayDate(rv.getDate().substring(5).replace('-', '/'));
            rv.setProvider( Utils.optString(review, PROVIDER_JSON));

            rv.setZalreraId( Utils.optString(review, ZALRERA_ID_JSON));
            rv.setReviewId( Utils.optString(review, REVIEW_ID_JSON));
            rv.setListingId( Utils.optString(review, LISTING_ID));
            rv.setImage70( Utils.optString(review, "profile_image_70"));
            rv.setImage120( Utils.optString(review, "profile_image_120"));
            rv.setImage140( Utils.optString(review, "profile_image_140"));
            rv.setImage200( Utils.optString(review, "profile_image_200"));
            rv.setImage240( Utils.optString(review, "profile_image_240"));
            rv.setImage300( Utils.optString(review, "profile_image_300"));
            rv.setImage400( Utils.optString(review, "profile_image_400"));
            rv.setImage600( Utils.optString(review, "profile_image_600"));
            rv.setBusinessName( Utils.optString(review, BUSINESS_NAME));
            rv.setThroughfare( Utils.optString(review, THOROUGHFARE));
            rv.setLocality( Utils.optString(review, LOCALTIY));

            rv.setAdministrativeArea( Utils.optString(
                    review, ADMINISTRATIVE_AREA_CODE));
            rv.setCountryCode( Utils.optString(review, COUNTRY_CODE));
            rv.setPostalCode( Utils.optString(review, POSTAL_CODE));

            rv.setPhone( Utils.optString(review, PHONE));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sits outside the try, so even a review whose fields failed to parse is kept.
        result.getProfile().getDetails().getReviews().add(rv);

    }

    /**
     * Converts an optional JSON array into a list and returns an empty list for a null array, so
     * callers can addAll without checks.
     */
    private List<AdditionalInfo> getInfoList(JSONArray array) {
        List<AdditionalInfo> list = new ArrayList<AdditionalInfo>();

        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(getAdditionalInfo(array.optJSONObject(i)));
            }
        }

        return list;
    }

    /**
     * Only title, type and url are read from each entry; other keys are ignored.
     */
    private AdditionalInfo getAdditionalInfo(JSONObject obj) {
        AdditionalInfo ai = new AdditionalInfo();

        ai.setTitle( Utils.optString(obj, TITLE));
        ai.setType( Utils.optString(obj, TYPE));
        ai.setUrl( Utils.optString(obj, URL));

        return ai;
    }

}
