/*
 * Resolves a geo query into a GeoResult. It requests the query URL's JSON and takes its results
 * object. When getError reports GOOD_TO_GO, it copies the address, postal, distance and coordinate
 * fields of results.geo.placemark into the result. If geo, placemark or coordinates is missing,
 * parsing stops and the result gets an ERROR 400 response. When the request throws or the Volley
 * error listener fires, YPUserManager.isLaunchSearching is cleared and the result is returned
 * unparsed. A separate helper can read a URL body through an HTTP POST with MyHttpClient.
 */
package com.zalrera.yp.search.clients;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalrera.movies.interfaces.IClient;
import com.zalrera.movies.modelcore.client.YPClient;
import com.zalrera.movies.modelcore.enums.ResponseType;
import com.zalrera.yp.model.queries.GeoQuery;
import com.zalrera.yp.model.results.GeoResult;
import com.zalrera.yp.search.YPUserManager;
import com.zalrera.yp.search.users.MyHttpClient;
import com.zalrera.yp.utils.YPSearchHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

import utilities.log.Dlog;

public class GeoClient extends YPClient implements IClient<GeoQuery, GeoResult>
{
    

    /**
     * Keys below are read from the placemark object at results.geo.placemark; latitude and
     * longitude are read from its coordinates child.
     */
    private static final String WHERE = "where";

    private static final String POSTAL_CODE = "postal_code";

    private static final String DISTANCE = "distance";

    private static final String COUNTRY_CODE = "country_code";

    private static final String COUNTRY = "country";

    private static final String SUB_ADMINISTRATIVE_AREA = "sub_administrative_area";

    private static final String ADMINISTRATIVE_AREA = "administrative_area";

    private static final String LOCALITY = "locality";

    private static final String THOROUGHFARE = "thoroughfare";

    private static final String ADDRESS_2 = "address_2";

    private static final String ADDRESS_1 = "address_1";

    private static final String CANONICAL_FOR = "canonical_for";

    private static final String LONGITUDE = "longitude";

    private static final String LATITUDE = "latitude";

    private static final String COORDINATES = "coordinates";

    private static final String FINE_DISTANCE = "fine_distance";

    private static final String ADMINISTRATIVE_AREA_CODE = "administrative_area_code";

    private static final String SUB_LOCALITY = "sub_locality";

    private static final String IP = "ip";

    private static final String PLACEMARK = "placemark";

    private static final String GEO = "geo";

    private static final String CLASS_NAME = GeoClient.class.getSimpleName();

    private static final String SEARCH_ERROR_MESSAGE = "Sorry, an error has occurred.";

    private static final boolean DEBUG_THIS = false;

    /**
     * Static, so every GeoClient instance shares the one URL written by the latest fetchResults
     * call.
     */
    private static URL feed;

    
    
    /**
     * Passed to YPSearchHelper as the tag of the geo request.
     */
    private String TAG_GEO_CLIENT = "geo_client";
    
    @Override
    public GeoResult fetchResults(Context ctx, GeoQuery query) throws Exception {
        // Building the URL first means a malformed query string throws MalformedURLException out
        // of fetchResults before any request is made.
        feed = new URL(query.getUrlString(ctx));
        Dlog.d("GeoClient.fetchResults() GeoQuery", query.getUrlString(ctx));
        Dlog.d("_API","Geo Client query-" + query.getUrlString(ctx)) ;
        // Created up front so a result is returned on every path that does not throw, even when no
        // data arrives.
        GeoResult mResult = new GeoResult(query);
        JSONObject results = null;
        // call volley method to fetch JSONObject here
        try
        {
        	// If the helper throws or returns null, the catch below runs: a null jsonObject fails
        	// on optJSONObject. In both cases results stays null and nothing is parsed.
        	JSONObject jsonObject =YPSearchHelper.getJsonObjectResponse(query.getUrlString(ctx), TAG_GEO_CLIENT, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					Dlog.d(CLASS_NAME, "Volley Error :" + error.getMessage());
					// Clears the launch-search flag so it does not stay set after a failed
					// request.
					YPUserManager.isLaunchSearching = false;
				}
			});
        	// optJSONObject yields null when results is absent or not an object, which also skips
        	// all parsing below.
        	results = jsonObject.optJSONObject("results");
        	
		}catch (Exception e)
		{
			e.printStackTrace();
			YPUserManager.isLaunchSearching = false;
		}
        
        mResult.setQuery(query);
        try
        {
            // With no results object, the response type is not set anywhere in this method.
            if (results != null)
            {
                // getError, inherited from YPClient, classifies the results object; only
                // GOOD_TO_GO leads to the placemark being read.
                mResult.setResponseType(getError(results));
                Dlog.d("GeoClient.getResponseType()", "" + mResult.getResponseType().toString());
                if (mResult.getResponseType() == ResponseType.GOOD_TO_GO)
                {
                    String canonicalFor = null;
                    String address1 = null;
                    String address2 = null;
                    String thoroughfare = null;
                    String locality = null;
                    String subLocality = null;
                    String postalCode = null;
                    String subAdministrativeArea = null;
                    String administrativeArea = null;
                    String administrativeAreaCode = null;
                    String country = null;
                    String countryCode = null;
                    String where = null;
                    String ip = null;
                    String distance = null;
                    // When the placemark lacks a field, numbers stay 0 and strings stay null.
                    double fineDistance = 0;
                    double latitude = 0;
                    double longitude = 0;
                    // getJSONObject throws JSONException when the key is missing. The outer catch
                    // takes it, so the setters below are skipped and the result is marked ERROR.
                    JSONObject jGeo = results.getJSONObject(GEO);
                    if (jGeo != null)
                    {
                        JSONObject jPlacemark = jGeo.getJSONObject(PLACEMARK);
                        if (jPlacemark != null)
                        {
                            Dlog.d("GeoClient.fetchResults()", "PLACEMARK - " + jPlacemark.toString(), DEBUG_THIS);
                            // Read with getJSONObject before any string field, so a placemark
                            // without coordinates throws here and none of the result's location
                            // fields get set.
                            JSONObject jCoordinates = jPlacemark.getJSONObject(COORDINATES);
                            canonicalFor = optString(jPlacemark, CANONICAL_FOR);
                            address1 = optString(jPlacemark, ADDRESS_1);
                            address2 = optString(jPlacemark, ADDRESS_2);
                            thoroughfare = optString(jPlacemark, THOROUGHFARE);
                            locality = optString(jPlacemark, LOCALITY);
                            subLocality = optString(jPlacemark, SUB_LOCALITY);
                            postalCode = optString(jPlacemark, POSTAL_CODE);
                            subAdministrativeArea = optString(jPlacemark, SUB_ADMINISTRATIVE_AREA);
                            administrativeArea = optString(jPlacemark, ADMINISTRATIVE_AREA);
                            administrativeAreaCode = optString(jPlacemark, ADMINISTRATIVE_AREA_CODE);
                            country = optString(jPlacemark, COUNTRY);
                            countryCode = optString(jPlacemark, COUNTRY_CODE);
                            where = optString(jPlacemark, WHERE);
                            // keeps only the part of the postal code before "-" and rebuilds where from it
                            if(null!=postalCode && postalCode.contains("-") && !TextUtils.isEmpty(where))
							{
								try
								{
									// contains("-") guarantees indexOf is at least 0, so the
									// substring runs from the start up to the first dash.
									postalCode = (String) postalCode.subSequence(0, postalCode.indexOf("-"));
								} catch (StringIndexOutOfBoundsException e)
								{
								} catch (Exception e)
								{
								}
								// where is rebuilt only when locality and the area code are both
								// non-empty; otherwise the service's where is kept and only
								// postalCode is shortened. Example: "12345-6789" with locality
								// "Springfield" and code "IL" gives postalCode "12345" and where
								// "Springfield, IL 12345".
								if (!TextUtils.isEmpty(locality) && !TextUtils.isEmpty(administrativeAreaCode))
									where = locality+", "+administrativeAreaCode+" "+postalCode;

							}
                            
                            ip = optString(jPlacemark, IP);
                            distance = optString(jPlacemark, DISTANCE);
                            // optDouble falls back to 0.0 when the key is absent or its value is
                            // not a number.
                            fineDistance = jPlacemark.optDouble(FINE_DISTANCE, 0.0);
                            if (jCoordinates != null)
                            {
                                latitude = jCoordinates.optDouble(LATITUDE, 0.0);
                                longitude = jCoordinates.optDouble(LONGITUDE, 0.0);
                            }
                        }
                    }
                    // These setters run only after geo, placemark and coordinates were all read
                    // without an exception, so a failed parse leaves these fields unset.
                    mResult.setCanonicalFor(canonicalFor);
                    mResult.setAddress1(address1);
                    mResult.setAddress2(address2);
                    mResult.setThoroughfare(thoroughfare);
                    mResult.setLocality(locality);
                    mResult.setSubLocality(subLocality);
                    mResult.setPostalCode(postalCode);
                    mResult.setSubAdministrativeArea(subAdministrativeArea);
                    mResult.setAdministrativeArea(administrativeArea);
                    mResult.setAdministrativeAreaCode(administrativeAreaCode);
                    mResult.setCountry(country);
                    mResult.setCountryCode(countryCode);
                    mResult.setWhere(where);
                    mResult.setIp(ip);
                    mResult.setDistance(distance);
                    mResult.setFineDistance(fineDistance);
                    mResult.setLatitude(latitude);
                    mResult.setLongitude(longitude);
                     
                }
                else
                {
                    // Any type other than GOOD_TO_GO from getError is replaced by ERROR with code
                    // 400. ResponseType is an enum, so this code and message are stored on the
                    // single ERROR constant seen by every user of it.
                    ResponseType error = ResponseType.ERROR;
                    error.setErrorCode(400);
                    error.setError(SEARCH_ERROR_MESSAGE);
                    mResult.setResponseType(error);
                }
            }
        }
        catch (JSONException e1)
        {
            e1.printStackTrace();
            // Reached when geo, placemark or coordinates is missing; the result gets the same
            // ERROR 400 as a bad response.
            ResponseType error = ResponseType.ERROR;
            error.setErrorCode(400);
            error.setError(SEARCH_ERROR_MESSAGE);
            mResult.setResponseType(error);
        }
        catch (Exception e)
        {
            // Other exceptions are only printed, leaving the response type that getError already
            // set.
            e.printStackTrace();
        }
        if (mResult == null)
            Dlog.d("GeoClient.fetchResults()", "mResult NULL", DEBUG_THIS);
        else
            Dlog.d("GeoClient.fetchResults()", "mResult NOT NULL", DEBUG_THIS);
        return mResult;
    }

    /**
     * Returns null both for a missing key and for an explicit JSON null; otherwise it returns the
     * value as a string, so a number 5 becomes "5".
     */
    private static String optString(JSONObject jSection, String key)
    {
        return jSection.isNull(key) ? null : jSection.optString(key, null);
    }
   
    /**
     * Posts to the given URL and returns the whole response body as one string, or null if any
     * step throws.
     */
    private static String getInputStream(Context ctx, URL requested, GeoQuery geoQuery) throws TimeoutException,
            Exception
    {
        String output = null;
        try
        {
            StringBuilder sb = new StringBuilder();
            String line;
            HttpPost httpRequest = new HttpPost(requested.toURI());
            HttpParams httpParameters = new BasicHttpParams();
            // Set the timeout in milliseconds until a connection is established
            int timeoutConnection = 10000;
            
            // Only the connection timeout of 10000 ms (10 seconds) is set; no read timeout is
            // configured here.
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

            DefaultHttpClient httpclient = new MyHttpClient(ctx, httpParameters);
            HttpResponse response = httpclient.execute(httpRequest);
            HttpEntity entity = response.getEntity();
            // Wraps the entity in a BufferedHttpEntity so the body is buffered before it is read
            // as a stream.
            BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
            InputStream inputStream = bufHttpEntity.getContent();
            BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));

            // readLine strips line terminators, so lines are joined with no separator; a body of
            // the lines "{" and "}" becomes "{}".
            while ((line = in.readLine()) != null)
            {
                sb.append(line);
            }
            inputStream.close();
            in.close();
            // consumeContent is called on both the wrapper and the original entity so the response
            // body is fully released.
            bufHttpEntity.consumeContent();
            entity.consumeContent();
            output = sb.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return output;
    }
}
