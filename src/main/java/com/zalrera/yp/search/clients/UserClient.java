/*
 * Sends a user request described by a UserQuery, parses the response's "results" object into a
 * UserResult, and copies app-wide settings into shared static holders. fetchResults picks an image
 * upload or a plain JSON request, maps the response to a ResponseType with getError, and then
 * branches on the query's user action. The helpers getUserInfo, getUserImages and getReviews all
 * write into the mResult of the fetchResults call in progress, so they are only meaningful inside
 * one. Along the way it changes static state in NV, SV, Directory and
 * YPUserManager.isLaunchSearching, which other code reads. getInputStream is a separate route that
 * posts the request through MyHttpClient and returns the raw body text.
 */
package com.zalrera.yp.search.clients;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalrera.movies.interfaces.IClient;
import com.zalrera.movies.modelcore.client.YPClient;
import com.zalrera.movies.modelcore.enums.ResponseType;
import com.zalrera.yp.Directory;
import com.zalrera.yp.model.Review;
import com.zalrera.yp.model.enums.UserActions;
import com.zalrera.yp.model.queries.UserQuery;
import com.zalrera.yp.model.results.UserResult;
import com.zalrera.yp.search.YPUserManager;
import com.zalrera.yp.search.users.MyHttpClient;
import com.zalrera.yp.utils.YPSearchHelper;
import com.zalrera.yp.vaults.NV;
import com.zalrera.yp.vaults.SV;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utilities.Utils;
import utilities.log.Dlog;

/**
 * One client serves every user action: launch, create, login, update, upload, forget, logout and
 * user activity. Parsed data goes into mResult, and app settings go into static holders.
 */
public class UserClient extends YPClient implements IClient<UserQuery, UserResult> {

  private static final String CLASS_NAME = UserClient.class.getSimpleName();

  /**
   * JSON keys for the envelope. "results" wraps the whole payload, and "message" and "next_url"
   * are read from it rather than from the nested users object.
   */
  private static final String RESULTS = "results";
  private static final String MESSAGE = "message";
  private String TAG_USER_CLIENT = "user_client";
  private String TAG_UPLOAD_PROFILE_IMAGE = "upload_profile_image";

  private static final String SUCCESS = "success";
  /**
   * Fallback error text. When the server supplies its own error message, it replaces this whole
   * text.
   */
  private static final String SEARCH_ERROR_MESSAGE = "Sorry, a few pages must be missing from the phone book.";
  private static final String SEARCH_ERROR_TRY_AGAIN = " Please try again later.";

  private static final String NEXT_URL = "next_url";

  private static final String USERS = "users";
  private static final String PROFILES = "profiles";
  private static final String USER = "user";
  /**
   * AD SETTINGS
   */
  private static final String AD_SETTINGS = "ad_settings";
  /**
   * Keys inside the launch payload's "ad_settings" object. The latest version key is read from the
   * users object itself.
   */
  private static final String LATEST_ANDROID_VERISON = "latest_android_version";
  private static final String BANNER_ADS = "banner_ads";
  private static final String NUM_FEATURED_LISTING = "featured_listings_number";
  private static final String FEATURED_LISTINGS_COLOR_A = "featured_listings_color_a";
  private static final String FEATURED_LISTINGS_COLOR_B = "featured_listings_color_b";
  private static final String FEATURED_LISTINGS_COLOR_G = "featured_listings_color_g";
  private static final String FEATURED_LISTINGS_COLOR_R = "featured_listings_color_r";

  /**
   * Keys of the optional "products" object, whose two arrays feed Directory's popular searches and
   * popular stores.
   */
  private static final String PRODUCT_SEARCH = "products";
  private static final String PRODUCT_POPULAR_SEARCHES = "popular_searches";
  private static final String PRODUCT_POPULAR_STORES = "popular_retailers";

  /**
   * USER OBJECT
   */
  private static final String IMAGE_70 = "profile_image_70";
  /**
   * Profile image sizes are read both for a user's own info map and for each review's author
   * images.
   */
  private static final String IMAGE_120 = "profile_image_120";
  private static final String IMAGE_140 = "profile_image_140";
  private static final String IMAGE_200 = "profile_image_200";
  private static final String IMAGE_240 = "profile_image_240";
  private static final String IMAGE_300 = "profile_image_300";
  private static final String IMAGE_400 = "profile_image_400";
  private static final String IMAGE_600 = "profile_image_600";
  private static final String PROFILE_IMAGE_ORIG = "profile_image_orig";

  private static final String LISTINGS = "listings";
  private static final String TOTAL_REVIEWS = "total_reviews";
  private static final String MEMBER_SINCE = "member_since";

  private static final String REVIEWS = "reviews";
  private static final String REVIEW_ID = "review_id";
  private static final String REVIEW_PROVIDER = "review_provider";
  private static final String UID = "uid";
  private static final String DATE = "date";
  private static final String AUTHOR = "author";
  private static final String RATING = "rating";
  private static final String TITLE = "title";
  private static final String TEXT = "text";
  private static final String URL = "url";

  private static final String IMAGE = "image";
  private static final String USER_IMAGE = "user_image.jpg";
  private static final String IMAGE_JPEG = "image/jpeg";
  private static final String UTF_8 = "utf-8";

  private static final String BUSINESS_NAME = "business_name";
  private static final String THOROUGHFARE = "thoroughfare";
  private static final String LOCALITY = "locality";
  private static final String ADMINISTRATIVE_AREA_CODE = "administrative_area_code";
  private static final String COUNTRY_CODE = "country_code";
  private static final String POSTAL_CODE = "postal_code";
  private static final String PHONE = "phone";
  private static final String LISTING_ID = "listing_id";
  private static final String EMAIL_SENT = "email_sent";

  /**
   * Static, so the last query URL built by any instance is what it holds.
   */
  private static URL feed;
  /**
   * One result object per instance. fetchResults is synchronized, so the helper methods below
   * write into the result of the call in progress.
   */
  private UserResult mResult;

  /**
   * Reassigned on every fetchResults call in both request branches. It becomes null when the
   * request failed or the response has no "results" object.
   */
  JSONObject results = null;

  @Override
  public synchronized UserResult fetchResults(Context ctx, UserQuery query) throws Exception {
    // A malformed URL string throws here, before mResult is replaced, so nothing from this call is
    // stored.
    feed = new URL(query.getUrlString(ctx));

    Dlog.d("UserClient.fetchResults()", "query :" + query.getUrlString(ctx));

    Dlog.d("_API", "User Client query-" + query.getUrlString(ctx));
    mResult = new UserResult(query);

    // Only an UPLOAD with a non-empty file path takes the upload route. An UPLOAD without a path
    // goes through the plain JSON request instead.
    if (query.getUserAction() == UserActions.UPLOAD && !TextUtils.isEmpty(query.getFilePath())) {
      JSONObject jsonObject = YPSearchHelper.uploadImageJsonObjectResponse(query.getUrlString(ctx), query, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          Dlog.d(CLASS_NAME, "Volley Error :" + error.getMessage());
          // A network error clears the launch flag, so a failed request is not reported as an
          // active launch search.
          YPUserManager.isLaunchSearching = false;
        }
      });
      // optJSONObject yields null both for a missing "results" key and for a value that is not an
      // object.
      results = jsonObject != null ? jsonObject.optJSONObject(RESULTS) : null;

    } else {
      JSONObject jsonObject = YPSearchHelper.getJsonObjectResponse(query.getUrlString(ctx), TAG_USER_CLIENT, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          Dlog.d(CLASS_NAME, "Volley Error :" + error.getMessage());
          YPUserManager.isLaunchSearching = false;
        }
      });
      results = jsonObject != null ? jsonObject.optJSONObject(RESULTS) : null;
    }

    mResult.setQuery(query);

    // A failed request, or a missing or non-object "results", skips all parsing. The caller then
    // gets a result that holds the query but has no response type set here.
    if (results != null) {

     // Every later branch depends on this type. Only GOOD_TO_GO reaches the action-specific
     // parsing.
     mResult.setResponseType(getError(results));

      Dlog.d("userClient", "" + mResult.getResponseType().toString());

      if (mResult.getResponseType() == ResponseType.GOOD_TO_GO) {

        // User activity responses nest their data under "profiles", and every other action uses
        // "users". If that object is missing, only the response type is set, and neither the next
        // URL nor the success flag is set.
        JSONObject users = query.getUserAction() == UserActions.USER_ACTIVITY ? results.optJSONObject(PROFILES) : results.optJSONObject(USERS);

        if (users != null) {
          Dlog.d("UserClient", "users is not null");

          // Product settings are optional and may come with any action. When present they are
          // stored as a whole, and each popular list falls back to the built-in defaults.
          JSONObject productSearchSettings = users.optJSONObject(PRODUCT_SEARCH);

          if (productSearchSettings != null) {
            Dlog.d("UserClient", "ProductSearchSettings exists");
            Directory.setProductSearchSettings(productSearchSettings);
            String[] popSearches = getPopularItems(productSearchSettings, PRODUCT_POPULAR_SEARCHES);
            // The defaults apply only when the array is absent. An empty JSON array gives a
            // zero-length array, which is stored as is.
            if (popSearches == null) {
              popSearches = new String[] {
                  "iPhone",
                  "iPad",
                  "Nexus",
                  "Android Wear",
                  "Samsung",
                  "Kindle",
                  "PlayStation",
                  "Nintendo",
                  "Xbox",
                  "Roku",
                  "Chromecast",
                  "GoPro",
                  "USB Car Charger",
                  "GPS",
                  "Digital Camera",
                  "Chocolate",
                  "Pajamas",
                  "Star Wars",
                  "Disney",
                  "Barbie",
                  "Minecraft",
                  "Marvel",
                  "Lego",
                  "Nerf",
                  "Ripstik",
                  "Furby",
                  "LeapPad",
                  "Porsche",
                  "Christmas Tree",
                  "Wrapping Paper",
                  "Gloves",
                  "Coat",
                  "Board Game",
                  "Cuisinart",
                  "Waffle Maker",
                  "Black & Decker",
                  "Shop-Vac"
              };
            }
            Directory.setProductPopularSearches(popSearches);
            String[] popStores = getPopularItems(productSearchSettings, PRODUCT_POPULAR_STORES);
            if (popStores == null) {
              popStores = new String[] {
                  "Walmart",
                  "Target",
                  "Best Buy",
                  "Fry's Electronics",
                  "Home Depot",
                  "Lowe's",
                  "Sears",
                  "Dick's Sporting Goods",
                  "Sports Authority",
                  "Kohl's",
                  "Office Max",
                  "Office Depot",
                  "Staples",
                  "Ace Hardware",
                  "Aeropostale",
                  "Apple",
                  "Babies R Us",
                  "Barnes & Noble",
                  "Bath & Body Works",
                  "Bed Bath & Beyond",
                  "Costco",
                  "CVS Pharmacy",
                  "Dillard's",
                  "Eddie Bauer",
                  "Famous Footwear",
                  "Foot Locker",
                  "Gap",
                  "GNC",
                  "Hobby Lobby",
                  "IKEA",
                  "L.L. Bean",
                  "Macy's",
                  "Nordstrom",
                  "Old Navy",
                  "Petco",
                  "PetSmart",
                  "RadioShack",
                  "REI",
                  "Rite Aid",
                  "Shopko",
                  "Toys R Us",
                  "True Value",
                  "Walgreens"
              };
            }
            Directory.setProductPopularStores(popStores);
          }

          switch (query.getUserAction()) {
          case LAUNCH:

            JSONObject settings = users.optJSONObject(AD_SETTINGS);

            if (settings != null) {
              // optInt returns 0 for a missing key, so an absent or zero count keeps the previous
              // NV.MAX_FEATURED_LISTINGS.
              if (settings.optInt(NUM_FEATURED_LISTING) != 0) {
                NV.MAX_FEATURED_LISTINGS = settings.optInt(NUM_FEATURED_LISTING);
              }

              // Alpha arrives as a fraction and is scaled to 0–255 with truncation. For example,
              // 0.5 gives (int) 127.5 = 127. A missing key gives NaN from optDouble, and (int) NaN
              // is 0 in Java.
              double alpha = settings.optDouble(FEATURED_LISTINGS_COLOR_A);

              NV.FEATURED_LISTING_COLOR_A = (int) (alpha * 255);
              // The color channels are used as sent. A missing channel becomes 0.
              NV.FEATURED_LISTING_COLOR_B = settings.optInt(FEATURED_LISTINGS_COLOR_B);
              NV.FEATURED_LISTING_COLOR_G = settings.optInt(FEATURED_LISTINGS_COLOR_G);
              NV.FEATURED_LISTING_COLOR_R = settings.optInt(FEATURED_LISTINGS_COLOR_R);
            }

            // This is read even when ad_settings is absent. A missing key stores 0.
            NV.CURRENT_VERISON = users.optInt(LATEST_ANDROID_VERISON);

            if (settings != null) {
              SV.BANNER_ADS = settings.optString(BANNER_ADS);
            }

            // Set only after a successful launch parse. The error paths above and below clear it.
            YPUserManager.isLaunchSearching = true;


            break;

          case CREATE:
          case LOGIN:
          case UPDATE: {
            Dlog.d("userclient", "getUserInfo");
            // Create, login and update all return the user profile in the same shape.
            getUserInfo(query, users);
          }

          break;
          case UPLOAD:
            // get new user picture URL's
            getUserImages(users);
            break;

          case FORGET:
            // The message comes from the results level, not from the users object. optString gives
            // an empty string for a missing key, so the result's message is then set to empty.
            String sUpdated = results.optString(MESSAGE);
            if (sUpdated != null) {
              mResult.setMessage(sUpdated);
            }
            mResult.setEmailSent(users.optBoolean(EMAIL_SENT));
            break;

          // USER Activity
          case USER_ACTIVITY:
            getReviews(users);
            break;
          default:
            break;
          }

          // LOGOUT has no case in the switch, so for a logout this uid update and the two setters
          // below are all that happen.
          if (query.getUserAction() == UserActions.LAUNCH || query.getUserAction() == UserActions.LOGOUT
              || query.getUserAction() == UserActions.CREATE) {
            // Only these three actions store the returned uid in Directory's stats, replacing the
            // stored one. A missing uid is stored as whatever Utils.optString returns for it.
            Directory.getStats(ctx).setUid(ctx, Utils.optString(users, UID));
            Dlog.d("UserClient", "UID :" + Utils.optString(users, UID) + " " + query.getUserAction());
          }

          // Result handling
          mResult.getQueryInfo().setNext(Utils.optString(results, NEXT_URL));
          mResult.setSuccess(Utils.optString(users, SUCCESS));
        }
      } else {
        // Any type other than GOOD_TO_GO ends a launch search here.
        if (query.getUserAction() == UserActions.LAUNCH) {
          YPUserManager.isLaunchSearching = false;
        }
        String serverError = getError(results).getError();
        // ERROR is an enum constant, so the code and message set below are stored on that one
        // shared instance and seen by every holder of ResponseType.ERROR.
        ResponseType type = ResponseType.ERROR;
        type.setErrorCode(400);

        // With an empty server error, the text becomes the fallback message followed by " Please
        // try again later.". With a non-empty one, the server text is used alone.
        String error = SEARCH_ERROR_MESSAGE;

        if(TextUtils.isEmpty(serverError)) {
          error += SEARCH_ERROR_TRY_AGAIN;
        } else {
          error = serverError;
        }

        type.setError(error);


        mResult.setResponseType(type);
      }

      // This runs for every parsed response, success or error, whenever the request carried a file
      // path.
      if (!TextUtils.isEmpty(query.getFilePath())) {
        mResult.getQuery().setFilePath(query.getFilePath());
      }
    }
    Dlog.d("UserClient", "mResult :" + mResult);
    return mResult;
  }

  /**
   * Returns null only when the key is missing or is not an array. Otherwise it returns an array of
   * the same length in server order, with each element cast to String.
   */
  private String[] getPopularItems(JSONObject productSearchSettings, String popularItem) {
    JSONArray popularItemsObj = productSearchSettings.optJSONArray(popularItem);
    // missing list: caller falls back to its defaults
    if (popularItemsObj == null) {
      return null;
    }
    String[] popularItems = new String[popularItemsObj.length()];
    for (int i = 0; i < popularItemsObj.length(); i++) {
      try {
        popularItems[i] = (String) popularItemsObj.get(i);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return popularItems;
  }

  /**
   * Only the first entry of "listings" is read. Its "user" object supplies the member-since date,
   * the review total and the reviews list. getJSONObject throws JSONException for a non-object
   * entry, and that exception propagates out of fetchResults.
   */
  private void getReviews(JSONObject profiles) throws JSONException {
    Review r;
    JSONArray array = profiles.optJSONArray(LISTINGS);
    if (array != null && array.length() > 0) {
      JSONObject obj = array.getJSONObject(0);
      if (obj != null) {
        JSONObject userObj = obj.optJSONObject(USER);
        if (userObj != null) {
          Dlog.d("UserClient.getReviews(profiles) user", userObj.toString());
          mResult.setMemberSince(userObj.optString(MEMBER_SINCE));
          mResult.setReviewTotal(userObj.optInt(TOTAL_REVIEWS));
          JSONArray reviews = userObj.optJSONArray(REVIEWS);

          if (reviews != null) {
            // Each review is appended to the result's existing list in server order. Nothing
            // clears the list first.
            for (int i = 0; i < reviews.length(); i++) {
              JSONObject review = reviews.getJSONObject(i);
              r = new Review();
              r.setReviewId(Utils.optString(review, REVIEW_ID));
              r.setProvider(Utils.optString(review, REVIEW_PROVIDER));
              r.setUid(Utils.optString(review, UID));
              r.setDate(Utils.optString(review, DATE));
              r.setAuthor(Utils.optString(review, AUTHOR));
              r.setRating(review.optInt(RATING));
              r.setTitle(Utils.optString(review, TITLE));
              r.setText(Utils.optString(review, TEXT));
              r.setImage70(Utils.optString(review, IMAGE_70));
              r.setImage120(Utils.optString(review, IMAGE_120));
              r.setImage140(Utils.optString(review, IMAGE_140));
              r.setImage200(Utils.optString(review, IMAGE_200));
              r.setImage240(Utils.optString(review, IMAGE_240));
              r.setImage300(Utils.optString(review, IMAGE_300));
              r.setImage400(Utils.optString(review, IMAGE_400));
              r.setImage600(Utils.optString(review, IMAGE_600));
              r.setUrl(Utils.optString(review, URL));
              r.setListingId(Utils.optString(review, LISTING_ID));
              r.setBusinessName(Utils.optString(review, BUSINESS_NAME));
              r.setThroughfare(Utils.optString(review, THOROUGHFARE));
              r.setLocality(Utils.optString(review, LOCALITY));
              r.setAdministrativeArea(Utils.optString(review, ADMINISTRATIVE_AREA_CODE));
              r.setCountryCode(Utils.optString(review, COUNTRY_CODE));
              r.setPostalCode(Utils.optString(review, POSTAL_CODE));
              r.setPhone(Utils.optString(review, PHONE));
              // This must follow setPhone and setCountryCode, because the formatted number is
              // built from those two values as read back from the review.
              r.setPrettyPhone(getPrettyPhone(r.getPhone(), r.getCountryCode()));
              r.setProfileImageOrig(Utils.optString(review, PROFILE_IMAGE_ORIG));
              mResult.getReviews().add(r);
            }
          }
        }
      }
    }
  }

  /**
   * Fills the result's string map with profile fields from the response. The password is not read
   * from the server; it comes from the query.
   */
  private void getUserInfo(UserQuery query, JSONObject user) {
    mResult.getUserInfo().put("uid", Utils.optString(user, "uid"));
    mResult.getUserInfo().put("email", Utils.optString(user, "email"));
    mResult.getUserInfo().put("alias", Utils.optString(user, "alias"));
    mResult.getUserInfo().put("first_name", Utils.optString(user, "first_name"));
    mResult.getUserInfo().put("last_name", Utils.optString(user, "last_name"));
    mResult.getUserInfo().put("gender", Utils.optString(user, "gender"));
    mResult.getUserInfo().put("birth_date", Utils.optString(user, "birth_date"));
    mResult.getUserInfo().put("business_owner", Utils.optString(user, "business_owner"));
    mResult.getUserInfo().put("business_name", Utils.optString(user, "business_name"));
    mResult.getUserInfo().put("business_zip", Utils.optString(user, "business_zip"));
    getUserImages(user);
    mResult.getUserInfo().put("password", query.getPassword());
    // For an UPDATE that sets a new password, the map ends up holding the new one, so it reflects
    // the credentials now in force.
    if (query.getUserAction() == UserActions.UPDATE && !TextUtils.isEmpty(query.getNewPassword())) {
      mResult.getUserInfo().put("password", query.getNewPassword());
    }

  }

  /**
   * Stores each profile image size in the info map, using profile_image_orig for any size that
   * comes back empty. For example, with an original "a.jpg" and no profile_image_70, the 70 entry
   * holds "a.jpg". If the original is also empty, each size keeps its own value.
   */
  private void getUserImages(JSONObject user) {
    String orig = Utils.optString(user, PROFILE_IMAGE_ORIG);
    boolean hasOriginal = !TextUtils.isEmpty(orig);

    mResult.getUserInfo().put("profile_image_70", Utils.optString(user, "profile_image_70"));
    if (hasOriginal && TextUtils.isEmpty(mResult.getUserInfo().get("profile_image_70"))) {
      mResult.getUserInfo().put("profile_image_70", orig);
    }
    mResult.getUserInfo().put("profile_image_120", Utils.optString(user, "profile_image_120"));
    if (hasOriginal && TextUtils.isEmpty(mResult.getUserInfo().get("profile_image_120"))) {
      mResult.getUserInfo().put("profile_image_120", orig);
    }
    mResult.getUserInfo().put("profile_image_140", Utils.optString(user, "profile_image_140"));
    if (hasOriginal && TextUtils.isEmpty(mResult.getUserInfo().get("profile_image_140"))) {
      mResult.getUserInfo().put("profile_image_140", orig);
    }
    mResult.getUserInfo().put("profile_image_200", Utils.optString(user, "profile_image_200"));
    if (hasOriginal && TextUtils.isEmpty(mResult.getUserInfo().get("profile_image_200"))) {
      mResult.getUserInfo().put("profile_image_200", orig);
    }
    mResult.getUserInfo().put("profile_image_240", Utils.optString(user, "profile_image_240"));
    if (hasOriginal && TextUtils.isEmpty(mResult.getUserInfo().get("profile_image_240"))) {
      mResult.getUserInfo().put("profile_image_240", orig);
    }
    mResult.getUserInfo().put("profile_image_300", Utils.optString(user, "profile_image_300"));
    if (hasOriginal && TextUtils.isEmpty(mResult.getUserInfo().get("profile_image_300"))) {
      mResult.getUserInfo().put("profile_image_300", orig);
    }
    mResult.getUserInfo().put("profile_image_400", Utils.optString(user, "profile_image_400"));
    if (hasOriginal && TextUtils.isEmpty(mResult.getUserInfo().get("profile_image_400"))) {
      mResult.getUserInfo().put("profile_image_400", orig);
    }
    mResult.getUserInfo().put("profile_image_600", Utils.optString(user, "profile_image_600"));
    if (hasOriginal && TextUtils.isEmpty(mResult.getUserInfo().get("profile_image_600"))) {
      mResult.getUserInfo().put("profile_image_600", orig);
    }
  }

  /**
   * Posts to the given URL through MyHttpClient and returns the whole response body as one string,
   * or null on any failure.
   */
  private static String getInputStream(Context ctx, URL requested, UserQuery userQuery) throws TimeoutException, Exception {
    InputStream inputStream;

    try {

      String line;
      String result = "";

      HttpPost httpRequest = new HttpPost(requested.toURI());
      MultipartEntity entity;

      // Same upload rule as fetchResults: the image is attached as a multipart part named "image"
      // only for UPLOAD with a non-empty path. Otherwise the POST has no body.
      if (userQuery.getUserAction() == UserActions.UPLOAD && !TextUtils.isEmpty(userQuery.getFilePath())) {
        entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

        File file = new File(userQuery.getFilePath());
        entity.addPart(IMAGE, new FileBody(file, USER_IMAGE, IMAGE_JPEG, UTF_8));

        httpRequest.setEntity(entity);
      }

      HttpParams httpParams = new BasicHttpParams();
      // Only a 10-second connection timeout is set here; the time to read the response is not
      // limited by these parameters.
      HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
      HttpEntity responseEntity = new MyHttpClient(ctx, httpParams).execute(httpRequest)
          .getEntity();
      // Buffering the entity lets the content be read from memory before the underlying entity is
      // consumed.
      BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(responseEntity);
      inputStream = bufferedHttpEntity.getContent();
      BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
      // readLine strips line breaks, so the lines are joined without separators. For example, a
      // body "a\nb" becomes "ab".
      while ((line = reader.readLine()) != null) {
        result += line;
      }

      inputStream.close();
      reader.close();
      // Consuming both entities releases the connection after the body has been read.
      bufferedHttpEntity.consumeContent();
      responseEntity.consumeContent();

      return result;

    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;

  }
}
