/*
 * Fetches one page of product search results over HTTP and turns the JSON reply into a
 * ProductSearchResult. fetchResults builds and sanitizes the query URL, reads the response, and
 * copies query info, the origin placemark, filter options and listings into the result only when
 * the reply's error check yields GOOD_TO_GO. Each listing becomes a ProductSearchListItem whose
 * missing text fields mostly default to empty strings and missing numbers to 0.0, with address and
 * coordinates gathered into a separate location JSON object. A timeout marks the result with a
 * timeout error; other failures while reading or parsing the reply leave the result with only its
 * query set.
 */
package com.zalrera.yp.search.clients;

import android.content.Context;

import com.zalrera.movies.interfaces.IClient;
import com.zalrera.movies.modelcore.client.YPClient;
import com.zalrera.movies.modelcore.enums.ResponseType;
import com.zalrera.yp.model.listModel.ProductSearchListItem;
import com.zalrera.yp.model.queries.ProductSearchQuery;
import com.zalrera.yp.model.results.ProductSearchFilterOptions;
import com.zalrera.yp.model.results.ProductSearchResult;

import java.net.URL;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utilities.SearchHelper;
import utilities.Utils;
import utilities.location.Placemark;
import utilities.log.Dlog;

/**
 * Client for product search
 *
 */
public class ProductSearchClient extends YPClient implements IClient<ProductSearchQuery, ProductSearchResult> {

    /**
     * JSON keys read from the search reply; QUERY is only a log tag, and a few keys below are used
     * only as names inside the per-product location object.
     */
    public static final String AFFILIATE_HIT = "serp_affiliate_hit";
    public static final String NAME = "name";
    public static final String DETAILS = "details";
    public static final String QUERY = "Query";

    /**
     * LISTINGS is read in two places: under the products object for the items and under the filter
     * options object for the filter arrays.
     */
    public static final String PLACEMARK = "placemark";
    public static final String PRODUCTS = "products";
    public static final String LISTINGS = "listings";
    public static final String IMPRESSION_HIT = "serp_impression_hit";
    public static final String LISTING_ID = "listing_id";
    public static final String THUMBNAIL = "thumbnail";
    public static final String SELLER_LOGO = "seller_logo";
    public static final String SELLER_NAME = "seller_name";
    public static final String SELLER_DISPLAY_NAME = "seller_display_name";
    public static final String PRODUCT_RELEVANCE = "relevance_score";
    public static final String PRODUCT_LOCATION = "product_location";
    public static final String PRODUCT_LONGITUDE = "longitude";
    public static final String PRODUCT_LATITUDE = "latitude";
    public static final String PRODUCT_POSTAL_CODE = "postal_code";
    /**
     * Written only as a key of the location object; its value comes from the
     * administrative_area_code field, not from a region field in the reply.
     */
    public static final String PRODUCT_REGION = "region";
    public static final String PRODUCT_AAC = "administrative_area_code";
    public static final String PRODUCT_LOCALITY = "locality";
    public static final String PRODUCT_ADDRESS_2 = "address_2";
    public static final String PRODUCT_ADDRESS_1 = "address_1";
    public static final String PRODUCT_FINE_DISTANCE = "fine_distance";
    public static final String PRODUCT_DISTANCE = "distance";
    /**
     * Written only as a key of the location object, where it holds the affiliate hit URL.
     */
    public static final String PRODUCT_URL = "product_url";
    public static final String PRICE = "price";
    public static final String PRICE_NUM = "numeric_price";
    public static final String COORDINATES = "coordinates";
    public static final String FILTER_SELLERS = "sellers";
    public static final String FILTER_CATEGORIES = "categories";
    public static final String FILTER_TYPES = "types";
    public static final String FILTER_RADII = "radii";
    public static final String FILTER_SELLERS_PARAMS = "sellers_parameter";
    public static final String FILTER_RADIUS_SELECTED = "filter_radius_selected";
    public static final String PRODUCTS_FILTER_OPTIONS = "products_filter_options";
    public static final String URLS = "urls";
    public static final String ORIGIN = "origin";

    /**
     * Returns the same result object it creates at the start; a malformed URL string throws before
     * any request, because the URL is constructed outside the try block.
     */
    @Override
    public ProductSearchResult fetchResults(Context applicationContext, ProductSearchQuery query) throws Exception {
        ProductSearchResult searchResult = new ProductSearchResult(query);
        // The query URL is built from the context only once, because a next-page query hands out
        // its URL a single time; it is sanitized before it is logged and opened.
        String urlString = query.getUrlString(applicationContext);
        urlString = sanitizeURLString(urlString);

        Dlog.d(QUERY, urlString);

        Dlog.d("_API", "Product Search Client query-" + urlString);
        URL url = new URL(urlString);
        JSONObject resultsJSON = null;
        try {
            // getJSONObject throws when the reply has no results object; the generic catch then
            // swallows it, so resultsJSON stays null and no response type is set.
            JSONObject jsonObject = new JSONObject(SearchHelper.getInputStreamResponse(url));
            resultsJSON = jsonObject.getJSONObject("results");
        } catch (TimeoutException e) {
            // Only a timeout records an error on the result; every other failure is silent.
            this.setTimeoutError(searchResult);
        } catch (Exception e) {
            // other failures leave the result without a response
        }

        // Set again whichever branch the request took, so callers can always read back the query.
        searchResult.setQuery(query);

        if (resultsJSON != null) {
            // The error check runs on the results object; listings and filters are parsed only for
            // GOOD_TO_GO.
            searchResult.setResponseType(this.getError(resultsJSON));
            if (searchResult.getResponseType() == ResponseType.GOOD_TO_GO) {
                searchResult.setQueryInfo(this.getQueryInfo(resultsJSON));
                // optJSONObject returns null when origin is absent, and that null is passed on to
                // getPlacemark.
                JSONObject originJSON = resultsJSON.optJSONObject(ORIGIN);
                Placemark placemark = new Placemark();
                searchResult.setOrigin(placemark.getPlacemark(originJSON));

                JSONObject productsJSON = resultsJSON.optJSONObject(PRODUCTS);
                // Despite the variable names, both the products value and the filter options value
                // are JSON objects, not arrays.
                JSONObject mainChildFilterOptionsJSONArr = resultsJSON.optJSONObject(PRODUCTS_FILTER_OPTIONS);

                // When the reply has no filter options object, setFilterOptions is not called at
                // all.
                if (mainChildFilterOptionsJSONArr != null) {
                    JSONObject childFilterOptionsJSONArr = mainChildFilterOptionsJSONArr.optJSONObject(LISTINGS); // Holds sellers, categories, types and radii
                    JSONArray sellersJSONArr = childFilterOptionsJSONArr.optJSONArray(FILTER_SELLERS);
                    JSONArray categoriesJSONArr = childFilterOptionsJSONArr.optJSONArray(FILTER_CATEGORIES);
                    JSONArray typesJSONArr = childFilterOptionsJSONArr.optJSONArray(FILTER_TYPES);
                    JSONArray radiiJSONArr = childFilterOptionsJSONArr.optJSONArray(FILTER_RADII);
                    // optString returns an empty string for absent keys, so these two values are
                    // never null.
                    String sellerParameterJSONArr = childFilterOptionsJSONArr.optString(FILTER_SELLERS_PARAMS);
                    String filterRadiusSelected = childFilterOptionsJSONArr.optString(FILTER_RADIUS_SELECTED);
                    ProductSearchFilterOptions filterOptions = new ProductSearchFilterOptions(sellersJSONArr, categoriesJSONArr, typesJSONArr, radiiJSONArr, filterRadiusSelected, sellerParameterJSONArr);
                    // Filter options are dropped when none of the four arrays exist; for example a
                    // listings object holding only sellers_parameter and filter_radius_selected
                    // yields null filter options even though those strings were present.
                    if(sellersJSONArr == null && categoriesJSONArr == null && typesJSONArr == null && radiiJSONArr == null){
                        searchResult.setFilterOptions(null);
                    }else {
                        searchResult.setFilterOptions(filterOptions);
                    }
                }
                // Without a products object or its listings array the loop below does not run and
                // the result keeps no products.
                JSONArray listingsJSON = productsJSON != null ? productsJSON.optJSONArray(LISTINGS) : null;

                // The null check sits in the loop condition so an absent array simply skips the
                // loop.
                for (int i = 0; listingsJSON != null && i < listingsJSON.length(); i++) {
                    JSONObject singleProduct = listingsJSON.optJSONObject(i);

                    JSONObject detailsJSON = singleProduct.optJSONObject(DETAILS);
                    // optDouble yields NaN, not zero, when relevance_score is missing or not
                    // numeric.
                    double relevanceScore = singleProduct.optDouble(PRODUCT_RELEVANCE);
                    JSONObject placemarkJSON = singleProduct.optJSONObject(PLACEMARK);
                    JSONObject alternateURLS = singleProduct.optJSONObject(URLS);

                    String affiliateHitUrl;

                    String nameNullCheck;
                    String detailsSellerName;
                    String displayNameNullCheck;
                    String productLocNullCheck;
                    String productPrice;
                    // Numeric fields start at 0.0 so they keep that default when their JSON lookup
                    // throws and the catch does nothing.
                    double productNumericPrice = 0.0;
                    String thumbnailURLNullCheck;
                    String sellerLogoNullCheck;
                    double productFineDistance = 0.0;
                    double productLatitude = 0.0;
                    double productLongitude = 0.0;
                    String productDistance;
                    String productURL;
                    String productAddress1;
                    String productAddress2;
                    String productLocality;
                    String productRegion;
                    String productPostalCode;

                    // Starts empty and stays empty when the listing has no placemark or the
                    // placemark has no coordinates.
                    JSONObject locationInfo = new JSONObject();

                    // Each text field follows the same pattern: a null from Utils.optString is
                    // replaced by an empty string; the lookup is repeated rather than stored.
                    if (Utils.optString(alternateURLS, AFFILIATE_HIT) != null) {
                        affiliateHitUrl = Utils.optString(alternateURLS, AFFILIATE_HIT);
                    } else {
                        affiliateHitUrl = "";
                    }

                    String impressionHit;
                    if (Utils.optString(alternateURLS, IMPRESSION_HIT) != null) {
                        impressionHit = Utils.optString(alternateURLS, IMPRESSION_HIT);
                    } else {
                        impressionHit = "";
                    }

                    // Unlike the other text fields, the listing id gets no empty-string fallback
                    // and is passed on as returned.
                    String listingID = Utils.optString(singleProduct, LISTING_ID);

                    if (Utils.optString(detailsJSON, NAME) != null) {
                        nameNullCheck = Utils.optString(detailsJSON, NAME);
                    } else {
                        nameNullCheck = "";
                    }
                    if (Utils.optString(detailsJSON, SELLER_NAME) != null) {
                        detailsSellerName = Utils.optString(detailsJSON, SELLER_NAME);
                    } else {
                        detailsSellerName = "";
                    }
                    if (Utils.optString(detailsJSON, SELLER_DISPLAY_NAME) != null) {
                        displayNameNullCheck = Utils.optString(detailsJSON, SELLER_DISPLAY_NAME);
                    } else {
                        displayNameNullCheck = "";
                    }

                    if (Utils.optString(detailsJSON, PRODUCT_LOCATION) != null) {
                        productLocNullCheck = Utils.optString(detailsJSON, PRODUCT_LOCATION);
                    } else {
                        productLocNullCheck = "";
                    }
                    // optString gives an empty string when price is absent.
                    productPrice = detailsJSON.optString(PRICE);
                    try {
                        // getDouble throws for a missing or non-numeric value, leaving 0.0; both
                        // branches end with the same number, so 12.5 stays 12.5 and an absent
                        // field stays 0.0.
                        if (detailsJSON.getDouble(PRICE_NUM) != 0) {
                            productNumericPrice = detailsJSON.getDouble(PRICE_NUM);
                        } else {
                            productNumericPrice = 0.0;
                        }
                    } catch (JSONException e) {

                    }
                    if (Utils.optString(detailsJSON, THUMBNAIL) != null) {
                        thumbnailURLNullCheck = Utils.optString(detailsJSON, THUMBNAIL);
                    } else {
                        thumbnailURLNullCheck = "";
                    }
                    if (Utils.optString(detailsJSON, SELLER_LOGO) != null) {
                        sellerLogoNullCheck = Utils.optString(detailsJSON, SELLER_LOGO);
                    } else {
                        sellerLogoNullCheck = "";
                    }
                    // Address, distance and coordinates are read only inside this block, so a
                    // listing without a placemark gets an empty location object and a fine
                    // distance of 0.0.
                    if (placemarkJSON != null) {
                        try {
                            // getJSONObject throws when coordinates are absent, jumping straight
                            // to the catch below, so every field of this block is skipped,
                            // including fine distance, even if the placemark carried one.
                            JSONObject coordinatesJSON = placemarkJSON.getJSONObject(COORDINATES);
                            if (Utils.optString(placemarkJSON, PRODUCT_DISTANCE) != null) {
                                productDistance = Utils.optString(placemarkJSON, PRODUCT_DISTANCE);
                            } else {
                                productDistance = "";
                            }
                            if (Utils.optString(placemarkJSON, PRODUCT_ADDRESS_1) != null) {
                                productAddress1 = Utils.optString(placemarkJSON, PRODUCT_ADDRESS_1);
                            } else {
                                productAddress1 = "";
                            }
                            if (Utils.optString(placemarkJSON, PRODUCT_ADDRESS_2) != null) {
                                productAddress2 = Utils.optString(placemarkJSON, PRODUCT_ADDRESS_2);
                            } else {
                                productAddress2 = "";
                            }
                            if (Utils.optString(placemarkJSON, PRODUCT_LOCALITY) != null) {
                                productLocality = Utils.optString(placemarkJSON, PRODUCT_LOCALITY);
                            } else {
                                productLocality = "";
                            }
                            // The administrative area code is what ends up under the region key of
                            // the location object.
                            if (Utils.optString(placemarkJSON, PRODUCT_AAC) != null) {
                                productRegion = Utils.optString(placemarkJSON, PRODUCT_AAC);
                            } else {
                                productRegion = "";
                            }
                            if (Utils.optString(placemarkJSON, PRODUCT_POSTAL_CODE) != null) {
                                productPostalCode = Utils.optString(placemarkJSON, PRODUCT_POSTAL_CODE);
                            } else {
                                productPostalCode = "";
                            }


                            // The product URL is the same affiliate hit URL read earlier for the
                            // item, read again from the urls object.
                            if (Utils.optString(alternateURLS, AFFILIATE_HIT) != null) {
                                productURL = Utils.optString(alternateURLS, AFFILIATE_HIT);
                            } else {
                                productURL = "";
                            }
                            try {
                                // A missing or non-numeric fine_distance only leaves 0.0; unlike
                                // missing coordinates it does not abort the block.
                                if (placemarkJSON.getDouble(PRODUCT_FINE_DISTANCE) != 0) {
                                    productFineDistance = placemarkJSON.getDouble(PRODUCT_FINE_DISTANCE);
                                } else {
                                    productFineDistance = 0.0;
                                }
                            } catch (JSONException e) {
                            }

                            if (coordinatesJSON != null) {
                                try {
                                    // Latitude is read before longitude; if latitude is missing
                                    // both stay 0.0, and if longitude is missing the catch resets
                                    // latitude, so latitude 43.6 with no longitude ends as 0.0 and
                                    // 0.0 rather than half a pair.
                                    if (coordinatesJSON.getDouble(PRODUCT_LATITUDE) != 0) {
                                        productLatitude = coordinatesJSON.getDouble(PRODUCT_LATITUDE);
                                    } else {
                                        productLatitude = 0.0;
                                    }
                                    if (coordinatesJSON.getDouble(PRODUCT_LONGITUDE) != 0) {
                                        productLongitude = coordinatesJSON.getDouble(PRODUCT_LONGITUDE);
                                    } else {
                                        productLongitude = 0.0;
                                    }
                                } catch (JSONException e) {
                                    productLatitude = 0.0;
                                }
                            }
                            // All ten entries are written together, so the location object is
                            // either empty or holds every key with its defaulted value.
                            locationInfo.put(PRODUCT_DISTANCE, productDistance);
                            locationInfo.put(PRODUCT_FINE_DISTANCE, productFineDistance);
                            locationInfo.put(PRODUCT_ADDRESS_1, productAddress1);
                            locationInfo.put(PRODUCT_ADDRESS_2, productAddress2);
                            locationInfo.put(PRODUCT_LOCALITY, productLocality);
                            locationInfo.put(PRODUCT_REGION, productRegion);
                            locationInfo.put(PRODUCT_POSTAL_CODE, productPostalCode);
                            locationInfo.put(PRODUCT_LATITUDE, productLatitude);
                            locationInfo.put(PRODUCT_LONGITUDE, productLongitude);
                            locationInfo.put(PRODUCT_URL, productURL);
                        } catch (JSONException e) {
                            // Only the log line marks the failure; the listing is still added with
                            // its empty location object.
                            Dlog.d("ProductSearchClient", "PROBLEM WITH GETTING COORDINATES");
                        }

                    }

                    // Every item is built as not favorite; nothing in the reply sets this flag.
                    boolean isFavorite = false;
                    // The fine distance passed here is the same value stored in the location
                    // object, so both read 0.0 when coordinates were missing.
                    ProductSearchListItem searchListItem = new ProductSearchListItem(listingID, nameNullCheck, detailsSellerName, displayNameNullCheck, productLocNullCheck, productFineDistance, relevanceScore, productPrice, productNumericPrice, thumbnailURLNullCheck, sellerLogoNullCheck, affiliateHitUrl, impressionHit, isFavorite, locationInfo);
                    // Items are appended in the order the reply lists them.
                    searchResult.getProducts().add(searchListItem);
                }
            }
        }
        // On timeout, parse failure or a non-GOOD_TO_GO response this result carries no products.
        return searchResult;
    }

    /**
     * Helper method to separate products filter options into own array
     * @param productSearchResult the results returned from Product Search
     * @param option the particular filtering option
     */
    private JSONObject[] getFilterOption(JSONObject productSearchResult, String option) {
        // Collects the objects of the listings array under the given option key into a plain Java
        // array, returning null instead of an empty array when there is nothing to collect.
        JSONObject[] arr = null;
        try {
            // getJSONArray throws when the option object has no listings array, which the catch
            // turns into a null return.
            JSONArray optionResults = productSearchResult.optJSONObject(option).getJSONArray("listings");
            arr = new JSONObject[optionResults.length()];
            // An empty listings array also gives null; an array of three objects gives a Java
            // array of length three in the same order.
            if ((optionResults != null) && (optionResults.length() > 0)) {
                for (int i = 0; i < optionResults.length(); i++) {
                    JSONObject arrVal = (JSONObject) optionResults.get(i);
                    arr[i] = arrVal;
                }
            } else {
                arr = null;
            }

        } catch (JSONException e) {
            // The stack trace is printed and null returned, so callers cannot tell a missing key
            // from an empty array.
            e.printStackTrace();
            arr = null;
        }
        return arr;
    }

}
