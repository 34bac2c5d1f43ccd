/*
 * Turns a listings query into a ListingsResult. It fetches the query URL's JSON and checks the
 * results object with getError. On success it stores the query info, the origin placemark, and the
 * featured and organic listing arrays parsed into BusinessListing objects. Each listing is built
 * from its details, placemark, images, URL group and additional info (menus, links, videos and
 * similar lists). fetchResults reads the show_claim_listing_button flag into a field before
 * getListings runs, and getListings reads it back. The static ListingFragment.pageNumber is
 * advanced once per parsed organic page. A missing results object or a parse failure yields ERROR
 * with code 0.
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
import com.zalrera.yp.model.BusinessDetails;
import com.zalrera.yp.model.BusinessImage;
import com.zalrera.yp.model.BusinessListing;
import com.zalrera.yp.model.UrlGroup;
import com.zalrera.yp.model.enums.SearchType;
import com.zalrera.yp.model.queries.ListingsQuery;
import com.zalrera.yp.model.results.ListingsResult;
import com.zalrera.yp.ui.listing.ListingFragment;
import com.zalrera.yp.utils.YPSearchHelper;
import com.crashlytics.android.Crashlytics;

import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONObject;

import utilities.Utils;
import utilities.location.LatLng;
import utilities.location.Placemark;
import utilities.log.Dlog;

public class ListingsClient extends YPClient implements IClient<ListingsQuery, ListingsResult>
{
    private static final String CLASS_NAME = ListingsClient.class.getSimpleName();

    /**
     * LISTINGS names the array inside both featured and organic, and also the boolean inside
     * show_claim_listing_button.
     */
    private static final String LISTINGS = "listings";

    private static final String URL = "url";

    private static final String TYPE = "type";

    private static final String TITLE = "title";

    private static final String RELEVANCE_SCORE = "relevance_score";
   
    private static final String TAGS = "tags";

    private static final String STATUS_FLAG = "status_flag";

    private static final String PROVIDER = "provider";

    private static final String CLAIMED = "claimed";

    /**
     * Paired with ERROR_MESSAGE when results are missing or parsing throws.
     */
    private static final int ERROR_CODE = 0;

    private static final String _404_ERROR_COUNT = "404_error_count";

    private static final String USER_SCORE = "user_score";

    private static final String AGGREGATE_SCORE = "aggregate_score";

    private static final String ID = "id";

    private static final String HEIGHT = "height";

    private static final String ORIGIN = "origin";

    private static final String ADDITIONAL = "additional";

    private static final String WIDTH = "width";

    private static final String IMAGES = "images";

    private static final String URLS = "urls";

    private static final String PROVIDER_NAME = "provider_name";

    private static final String ERROR_MESSAGE = "Sorry, your request could not be completed at this time. Please try again later.";

    private static final String ORGANIC = "organic";

    private static final String DELETED = "deleted";

    private static final String DETAILS = "details";

    private static final String PLACEMARK = "placemark";

    private static final String LISTING_ID = "listing_id";

    private static final String FEATURED = "featured";

    private static final String CAPTION_TEXT = "caption_text";

    private static final String USER_FULL_NAME = "user_full_name";

    private static final String SHOW_CLAIM_LISTING_BUTTON = "show_claim_listing_button";

    /**
     * Kept as a field so the timeout handlers and the parsing steps of one fetchResults call fill
     * the same result; each call replaces it.
     */
    private ListingsResult listingsResult;

    /**
     * Set by fetchResults and read by getListings for the last organic listing. It is only
     * assigned when show_claim_listing_button is an object, so otherwise it keeps its earlier
     * value on this instance.
     */
    private boolean isShowClaimListingButton;

    private static final String VIDEOS = "videos";

    private static final String LINKS = "links";

    private static final String PRODUCTS = "products";

    private static final String MENU = "menu";

    private static final String EMAILS = "emails";

    private static final String EVENTS = "events";

    private static final String BIOS = "bios";
    
    private URL feed;

    @Override
    public ListingsResult fetchResults(Context ctx, ListingsQuery query) throws Exception
    {
    	// call volley method to fetch JSONObject here
        String query_str = query.getUrlString(ctx);
        
        // Building the URL first means a malformed query string throws MalformedURLException
        // before any request is made.
        feed = new URL(query_str);
        Dlog.d("ListingsClient.fetchResults()", "query :"+query_str);
        // Records the query under the key LastQuery so later Crashlytics reports carry it.
        Crashlytics.setString("LastQuery", query_str);
        
        listingsResult = new ListingsResult(query);

        final SearchType phone = SearchType.PHONE;
        final SearchType people = SearchType.PEOPLE;
        final SearchType business = SearchType.BUSINESS;
        // Defaults to BUSINESS; the query's type string is compared with the strings of PHONE and
        // PEOPLE. Example: a type equal to PEOPLE.getStr() gives PEOPLE, while a null or unknown
        // type stays BUSINESS.
        SearchType mtype = business;
        if(null!=query.getSearchType()){
        	if(query.getSearchType().equals(phone.getStr())){
        		mtype = phone;
        	}else if(query.getSearchType().equals(people.getStr())){
        		mtype = people;
        	}
        }
       JSONObject results = null;
        try
        {
        	// If the helper returns null, optJSONObject throws a NullPointerException, which the
        	// generic catch below only prints.
        	JSONObject jsonObject =YPSearchHelper.getCustomObjectResponse(query.getUrlString(ctx), "listings_client", new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					Dlog.d(CLASS_NAME, "Volley Error :" + error.getMessage());
				}
			});
        	
        	results = jsonObject.optJSONObject("results");
        	 
        } catch (TimeoutException e)
         {
             // results stays null after any of these timeouts, so the else branch below still runs
             // and sets the response type to ERROR.
             setTimeoutError(listingsResult);
             Dlog.d("ListingsClient", "TimeoutException");
             
         }
        catch (SocketTimeoutException e)
        {
             setTimeoutError(listingsResult);
             Dlog.d("ListingsClient", "SocketTimeoutException");
             
        }
        catch (ConnectTimeoutException e)
        {
             setTimeoutError(listingsResult);
             Dlog.d("ListingsClient", "ConnectTimeoutException");
         }
         catch (Exception e)
         {
             e.printStackTrace();
         }
        
        listingsResult.setQuery(query);
        if (results != null)
        {
            try
            {
                // getError, inherited from YPClient, decides the response type; only GOOD_TO_GO
                // leads to parsing.
                listingsResult.setResponseType(getError(results));
                if (listingsResult.getResponseType() == ResponseType.GOOD_TO_GO)
                {
                    listingsResult.setQueryInfo(getQueryInfo(results));

                    JSONObject jOriginBase = results.optJSONObject(ORIGIN);
                    Placemark p = new Placemark();
                    JSONArray feat_listing, org_listings;
					listingsResult.setOrigin(p.getPlacemark(jOriginBase));

                    // Must be read before getListings runs, because getListings copies
                    // isShowClaimListingButton onto the last organic listing.
                    JSONObject showClaimListingButton = results.optJSONObject(SHOW_CLAIM_LISTING_BUTTON);
                    if (showClaimListingButton != null)
                    {
                        // optBoolean yields false when the nested key is absent.
                        isShowClaimListingButton = showClaimListingButton.optBoolean(LISTINGS);
                    }                    

                    JSONObject featured = results.optJSONObject(FEATURED);
                    if (featured != null)
                    {
                        feat_listing  = featured.optJSONArray(LISTINGS);
                        // Featured listings are parsed with isFeatured true, so they never take a
                        // page number or advance the page counter.
                        listingsResult.setFeatured(getListings(feat_listing, mtype, true));
                    }
                    
                    JSONObject organic = results.optJSONObject(ORGANIC);
                    if (organic != null)
                    {
                        org_listings = organic.optJSONArray(LISTINGS);
                        // Organic listings are parsed last; their final entry carries the page
                        // number and advances the counter.
                        listingsResult.setListings(getListings(org_listings, mtype, false));
                    }
                   
                }
            }
            catch (Exception e)
            {
                // Any exception while parsing replaces the response type with ERROR and code 0,
                // discarding the GOOD_TO_GO status.
                e.printStackTrace();
                ResponseType error = ResponseType.ERROR;
                error.setError(ERROR_MESSAGE);
                error.setErrorCode(ERROR_CODE);
                listingsResult.setResponseType(error);
            }
        }else {
			// No results object, whether from a failed request or a response without it, yields
			// the same ERROR as a parse failure.
			ResponseType error = ResponseType.ERROR;
		    error.setError(ERROR_MESSAGE);
		    error.setErrorCode(ERROR_CODE);
			listingsResult.setResponseType(error);
		}
        return listingsResult;
    }

	/**
	 * Builds one BusinessListing per object element of the array. It returns an empty list, never
	 * null, when the array is null, and skips elements that are not objects.
	 */
	private ArrayList<BusinessListing> getListings(JSONArray listingsJson, SearchType type, boolean isFeatured)
    {
        JSONObject jlisting, jListingPlacemark;
        BusinessDetails details;
        ArrayList<BusinessListing> list = null;
        if (listingsJson != null)
        {
            list = new ArrayList<BusinessListing>();
            for (int i = 0; i < listingsJson.length(); i++)
            {
                    jlisting = listingsJson.optJSONObject(i);
                    if (null != jlisting)
                    {   
                        BusinessListing listing = new BusinessListing();
                        details = new BusinessDetails();
                    	
						listing.setId(Utils.optString(jlisting, LISTING_ID));
						
						// The check sits inside the null test, so if the final element is not an
						// object, no listing is tagged and the page counter does not advance.
						if (i==listingsJson.length()-1 && !isFeatured)
						{
							Dlog.d("ListingsClient", "PageNumber :"+ListingFragment.pageNumber + " isFeatured :"+isFeatured+" isShowClaimListingButton :"+isShowClaimListingButton);
							// Example: with 20 organic listings and pageNumber 1, the listing at
							// index 19 gets page 1 and pageNumber becomes 2.
							listing.setPageNumber(ListingFragment.pageNumber);
							listing.setShowClaimListingButton(isShowClaimListingButton);
							// incremented page
							ListingFragment.pageNumber++;
						}
                    	
                    	listing.setProviderName(Utils.optString(jlisting, PROVIDER_NAME));
						
                    	jListingPlacemark = jlisting.optJSONObject(PLACEMARK);
						Placemark pm = new Placemark();
						listing.setPlacemark(pm.getPlacemark(jListingPlacemark));
                    	JSONObject jDetails = jlisting.optJSONObject(DETAILS);
                    	// The country code of the listing's own placemark is passed so
                    	// ClientHelper can fill the details object.
                    	ClientHelper.getBusinessDetails(jDetails, details, listing.getPlacemark().getCountryCode());
                        
                        details.setFeatured(isFeatured);
                        listing.setDetails(details);
                        listing.setSearchType(type);
                        JSONArray images = jlisting.optJSONArray(IMAGES);
                        if (images != null)
                        {
                            for (int k = 0; k < images.length(); k++)
                            {
                                // Non-object entries in images are skipped; missing integer fields
                                // become 0 through optInt.
                                JSONObject jImage = images.optJSONObject(k);
                                BusinessImage img = new BusinessImage();
                                if (jImage != null)
                                {
                                    img.setAggreateScore(jImage.optInt(AGGREGATE_SCORE));
                                    img.setBusinessName(Utils.optString(jImage, "business_name"));
                                    img.setCaption(Utils.optString(jImage, CAPTION_TEXT));
                                    img.setDeleted(Utils.optString(jImage, DELETED));
                                    img.setErrorCount(jImage.optInt(_404_ERROR_COUNT));
                                    img.setHeight(jImage.optInt(HEIGHT));
                                    img.setId(Utils.optString(jImage, ID));
                                    LatLng ll = new LatLng();
                                    // optDouble without a fallback returns NaN when the coordinate
                                    // is absent.
                                    ll.setLat(jImage.optDouble("latitude"));
                                    ll.setLng(jImage.optDouble("longitude"));
                                    img.setLocation(ll);
                                    img.setProvider(Utils.optString(jImage, PROVIDER));
                                    img.setStatusFlag(jImage.optInt(STATUS_FLAG));
                                    img.setTags(Utils.optString(jImage, TAGS));
                                    img.setUrl(Utils.optString(jImage, URL));
                                    img.setUserFullName(Utils.optString(jImage, USER_FULL_NAME));
                                    img.setWidth(jImage.optInt(WIDTH));
                                    img.setUserScore(jImage.optInt(USER_SCORE));
                                    listing.getImages().add(img);
                                }
                            }
                        }
                        JSONObject jurls = jlisting.optJSONObject(URLS);
                        if (jurls != null)
                        {
                            // The URL group is replaced only when urls is an object; otherwise the
                            // listing keeps whatever group it already has.
                            listing.setUrlGroup(UrlGroup.getUrlGroupFromJson(jurls));
                        }
                        
						JSONObject jadditional = jlisting.optJSONObject(ADDITIONAL);
						BusinessAdditionalInfo additionalInfo = new BusinessAdditionalInfo();
                        
                      //adding profile hit to the menue
                        if (!TextUtils.isEmpty(listing.getUrlGroup().getProfileMenuHit()))
						{
                        	String mUrl = listing.getUrlGroup().getProfileMenuHit();
                        	String menueTitle = "Main Menu";
                        	AdditionalInfo info = new AdditionalInfo();
                        	info.setTitle(menueTitle);
							info.setUrl(mUrl);
							additionalInfo.getMenu().add(info);                                    	
						}
                        
						if (null != jadditional)
                        {
							
							JSONArray jVideos = jadditional.optJSONArray(VIDEOS);
							JSONArray jLinks = jadditional.optJSONArray(LINKS);
							JSONArray jEmails = jadditional.optJSONArray(EMAILS);
							JSONArray jMenue = jadditional.optJSONArray(MENU);
							JSONArray jProduct = jadditional.optJSONArray(PRODUCTS);
							JSONArray jEvents = jadditional.optJSONArray(EVENTS);
							JSONArray jBios = jadditional.optJSONArray(BIOS);
                                    
							
							// Each list comes from getInfoList, which returns an empty list when
							// its array is absent.
							additionalInfo.setBios(getInfoList(jBios));
							additionalInfo.setEmails(getInfoList(jEmails));
							additionalInfo.setEvents(getInfoList(jEvents));
							additionalInfo.setLinks(getInfoList(jLinks));
							additionalInfo.setMenu(getInfoList(jMenue));
							additionalInfo.setProducts(getInfoList(jProduct));
							additionalInfo.setVideos(getInfoList(jVideos));
							// optDouble without a fallback gives NaN when relevance_score is
							// absent.
							additionalInfo.setRelevanceScore(jadditional.optDouble(RELEVANCE_SCORE));
							
							// claimed is 0 unless the key is present; optInt also gives 0 when a
							// present value is not a number.
							if (jadditional.has(CLAIMED))
                            {
                                additionalInfo.setClaimed(jadditional.optInt(CLAIMED));
                            }
                            else
                            {
                                additionalInfo.setClaimed(0);
                            }
							
							
						}
						listing.setAdditionalInfo(additionalInfo);
						
                        list.add(listing);
                    }
                
            }
        }
        else
        {
            list = new ArrayList<BusinessListing>();
        }
        return list;        
    }
    
    /**
     * Always returns a list, empty for a null array; non-object elements reach getAdditionalInfo
     * as null.
     */
    private List<AdditionalInfo> getInfoList(JSONArray array){
    	
    	List<AdditionalInfo> listInfo = new ArrayList<AdditionalInfo>();
    	
    	if (array!=null) 
    	{
			for (int i = 0; i < array.length(); i++) 
			{
				listInfo.add(getAdditionalInfo(array.optJSONObject(i)));
			}
		}
    	return listInfo;
    }
    
    /**
     * Copies only the title, type and url keys of one additional-info entry.
     */
    private AdditionalInfo getAdditionalInfo(JSONObject object){
    	AdditionalInfo info = new AdditionalInfo();
    	info.setTitle(Utils.optString(object, TITLE));
    	info.setType(Utils.optString(object, TYPE));
    	info.setUrl(Utils.optString(object, URL));
    	return info;
    }
    
}
