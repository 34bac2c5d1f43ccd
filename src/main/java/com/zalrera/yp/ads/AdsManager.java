/*
 * Fetches ad content over HTTP for a listings query. setupAdUrlFromQuery calls the launch
 * endpoint, and processPool turns the reply into a map from index to pool entry name. The method
 * then walks that pool to fetch a banner stream and leaves the results in the static fields
 * adStream, webAdUrl and currentQuery. All of this state is static, so each call overwrites the
 * results of the previous one. getInputStream performs every blocking GET.
 */
package com.zalrera.yp.ads;

import com.zalrera.movies.model.factory.PhoneStats;
import com.zalrera.yp.search.listings.ListingsQuery;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* Manages ad generation
 * 
 * - Loads the banner pool for a listings query and fetches
 *   the ad stream of the first pool entry that has results.
 */

public class AdsManager {

	public static String LAUNCH_URL = "http://ads.bannerhost.example/launch.php?";
	public static final String ADS_URL =  "http://ads.bannerhost.example/banner.php?placement=results";
	public static String webAdUrl = "";
	public static String adStream = "";
	public static HashMap<Integer,String> bannerPool;
	public static ListingsQuery currentQuery = null;
	
	/**
	 * Constructing an instance resets the shared bannerPool, and setupAdUrlFromQuery replaces the
	 * pool again anyway.
	 */
	public AdsManager() {
		bannerPool = new HashMap<Integer,String>();
	}
	
	/**
	 * Loads the banner pool and the ad stream using the ListingsQuery object.
	 */
	public static void setupAdUrlFromQuery(ListingsQuery query) {
		try {
			currentQuery = query;
			// Cleared first, so a failed fetch leaves "" rather than the previous query's ad.
			adStream = "";
			String launchUrl = LAUNCH_URL;
			// With no nextUrl, the launch request carries what, where, lat, lon and the device
			// parameters. With a nextUrl, the launch URL is sent bare and webAdUrl records
			// nextUrl, though the loop below can overwrite webAdUrl.
			if(query.nextUrl ==  null){
			launchUrl += addQueryParameters(query);
			}else{
				webAdUrl = query.nextUrl;
			}
			
			// An empty pool, from an error response or unparseable JSON, skips the loop and leaves
			// adStream as "".
			bannerPool = processPool(getInputStream(new URL(launchUrl)));
			
			// Walks pool indices from 0 upward. An "zalreraAds" entry fetches its banner stream
			// with &pool=i and stops at the first stream lacking "No Results". Any other entry
			// stores the Google marker and the walk continues. Example: {0:"x", 1:"zalreraAds"}
			// sets the marker, then fetches with &pool=1.
			for(int i =0; i< bannerPool.size();i++){
				// get(i) works because processPool always uses the keys 0 to size-1 with no gaps.
				if(bannerPool.get(i).equals("zalreraAds")) {
					webAdUrl = ADS_URL + addQueryParameters(query) + "&pool="+i;				
					adStream = getInputStream(new URL(webAdUrl));
					 
					if(!adStream.contains("No Results")){
						break;
					}
				}else {
					// If the loop ends without a break, adStream holds what the last entry
					// produced: either this marker or a stream containing "No Results".
					adStream = "return'googleAd';";
				}
			}
				
		} catch (MalformedURLException e1) {		
			e1.printStackTrace();
		}catch(TimeoutException e){
			e.printStackTrace();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static ListingsQuery getCurrentQuery(){
		return currentQuery;
	}
	
	/**
	 * Returns the whole response body as one String. readLine drops line terminators, so the lines
	 * are joined with no separators. A new DefaultHttpClient is made for each call, and the
	 * finally block shuts its connection manager down whether or not reading succeeds.
	 */
	public static String getInputStream(URL requested)
	throws TimeoutException, Exception{	
		String in = "";
		HttpGet httpRequest = new HttpGet( requested.toURI() );
		HttpClient httpclient = new DefaultHttpClient();
		try {
		HttpResponse response = httpclient.execute(httpRequest);
		final HttpEntity entity = response.getEntity();
		HttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
		InputStream is = bufHttpEntity.getContent();
		final BufferedReader r = new BufferedReader(new InputStreamReader(is));
		StringBuilder total = new StringBuilder();
		while ((in = r.readLine()) != null) {
			total.append(in);
		}
		is.close();
		r.close();
		bufHttpEntity.consumeContent();
		entity.consumeContent();
		return total.toString();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Every parameter starts with "&", so the result is meant to follow a URL that already ends in
	 * "?" or has parameters. For example, what "pizza shop" becomes "&what=pizza+shop", and a null
	 * lat becomes "&lat=".
	 */
	public static String addQueryParameters(ListingsQuery query)
	{
		String tempNextUrl = "";
		tempNextUrl+="&what="+(URLEncoder.encode(query.what) != null ? URLEncoder.encode(query.what) : "" );
		tempNextUrl+="&where="+(URLEncoder.encode(query.where) != null ? URLEncoder.encode(query.where) : "");
		tempNextUrl+="&lat="+(query.lat != null ? query.lat : "");
		tempNextUrl+="&lon="+(query.lon != null ? query.lon : "");
		tempNextUrl+=PhoneStats.baseurlstuff;
        return tempNextUrl;
    }

    /**
     * Expects the shape {"results":{"banners":{"results":[...]}}}, and array element i is stored
     * under key i. The map is empty when "results" is absent, when it holds an "error" object, or
     * when the JSON does not parse.
     */
    public static HashMap<Integer,String> processPool(String contents){
        HashMap<Integer,String> pool = new HashMap<Integer, String>();
    	
    	try {
			JSONObject data = new JSONObject(contents);
	    	JSONObject results = data.optJSONObject("results");
	    	if (results!=null){
	    		JSONObject error = results.optJSONObject("error");
		    	if (error==null){
		    		JSONObject banners = results.optJSONObject("banners");
		        	JSONArray bids = banners.optJSONArray("results");
		        	for(int i = 0; i < bids.length() ; i++){
		        		pool.put(i,bids.getString(i));
		        	}
		        	return pool;			
		    	}
	    	}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return pool;
    	
    }   
	
}
