/*
 * Holds one product search result, built either from a service JSON object or from explicit values
 * plus a location JSON bundle. The service object has nested details, placemark and urls objects.
 * Missing text values become empty strings and missing numbers become 0. The location bundle that
 * the JSON constructor builds uses the same keys that the value constructor reads back. Items can
 * be written to a Parcel, with fields in one fixed order, or through Java serialization, where the
 * JSONObject is carried as its string form.
 */
package com.zalrera.yp.model.listModel;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import utilities.Utils;
import utilities.log.Dlog;

public class ProductSearchListItem implements Parcelable, Serializable{
	
	private String mProductName;
	private String mProductSeller;
	private String mSellerDispName;
	private String mProductLocation;
	/**
	 * Price text as given by the service; mProductPriceNum holds the numeric price, which is 0
	 * when absent.
	 */
	private String mProductPrice;
	private String mProductAddress1;
	private String mProductAddress2;
	private String mProductLocality;
	private String mProductRegion;
	private String mProductPostalCode;
	/**
	 * Distance as display text; mProductFineDistance holds the numeric distance read from the
	 * placemark.
	 */
	private String mProductDistance;
	private String mProductImageUrl;
	private String mProductUrl;
	private String mAffiliateHit;
	private String mImpressionHit;
	/**
	 * Location bundle with keys distance, fine_distance, address_1, address_2, locality, region,
	 * postal_code, latitude, longitude and product_url. It is null when the value constructor
	 * received an empty object.
	 */
	private JSONObject mProductInfo;
	private String mId;
	private String mSellerLogoURL;
	/**
	 * Boxed, so it stays null after the no-argument constructor or after a JSON object without
	 * details; callers that unbox it must allow for that.
	 */
	private Boolean mIsHistory;
	private double mProductPriceNum;
	private double mProductFineDistance;
	/**
	 * Relevance score from the top-level object; it is NaN when the JSON lacks relevance_score,
	 * since optDouble returns NaN for a missing key.
	 */
	private double mProductRelevance;
	private double mLatitude, mLongitude;


	/**
	 * Leaves every reference field null and every number 0.
	 */
	public ProductSearchListItem()
	{
	}

	/**
	 * Reads listing_id and relevance_score from the top level, item text from details, location
	 * from placemark and tracking links from urls. Nothing is set unless details is present, so an
	 * object without it yields an item like the no-argument one.
	 */
	public ProductSearchListItem(JSONObject productJSONObject)
	{
		JSONObject productDetailsJSONObject = productJSONObject.optJSONObject("details");
		JSONObject productPlacemarkJSONObject = productJSONObject.optJSONObject("placemark");
		JSONObject productCoordinatesJSONObject = null;

		double relevance = productJSONObject.optDouble("relevance_score");

		String productName, productSeller, productSellerDisplayName, productLocation, productPrice, productAddress1,
		productAddress2, productLocality, productRegion, productPostalCode, productDistance, productURL, productThumbnail,
		listingID, affiliateHit, impressionHit, sellerLogoURL;

		// These stay 0 when the matching keys are missing, because each getDouble below throws
		// before assigning and the exception is swallowed.
		double productPriceNum = 0, productLatitude = 0, productLongitude = 0, productFineDistance = 0;

		// affiliateHit and impressionHit are resolved before the details check, but they are only
		// stored inside it.
		JSONObject productResultJSONObject = productJSONObject.optJSONObject("urls");
		if(Utils.optString(productResultJSONObject, "serp_affiliate_hit") != null)
		{
			affiliateHit = Utils.optString(productResultJSONObject, "serp_affiliate_hit");
		}
		else
		{
			affiliateHit = "";
		}
		if(Utils.optString(productResultJSONObject, "serp_impression_hit") != null)
		{
			impressionHit = Utils.optString(productResultJSONObject, "serp_impression_hit");
		}
		else
		{
			impressionHit = "";
		}

		if(productDetailsJSONObject != null)
		{
			// The listing id comes from the top-level object, not from details.
			listingID = Utils.optString(productJSONObject, "listing_id");
			if(Utils.optString(productDetailsJSONObject, "name") != null)
				productName = Utils.optString(productDetailsJSONObject, "name");
			else
				productName = "";
			if(Utils.optString(productDetailsJSONObject, "seller_name") != null)
				productSeller = Utils.optString(productDetailsJSONObject, "seller_name");
			else
				productSeller = "";
			if(Utils.optString(productDetailsJSONObject, "seller_display_name") != null)
				productSellerDisplayName = Utils.optString(productDetailsJSONObject, "seller_display_name");
			else
				productSellerDisplayName = "";
			if(Utils.optString(productDetailsJSONObject, "product_location") != null)
				productLocation = Utils.optString(productDetailsJSONObject, "product_location");
			else
				productLocation = "";
			// optString gives an empty string when price is absent, matching the fallback used for
			// the other text fields.
			productPrice = productDetailsJSONObject.optString("price");
			try
			{
				// getDouble throws when numeric_price is missing or not a number, leaving
				// productPriceNum at 0; a value of 12.5 is stored as 12.5 and 0 stays 0.
				if(productDetailsJSONObject.getDouble("numeric_price") != 0)
				{
					productPriceNum = productDetailsJSONObject.getDouble("numeric_price");
				}
				else
				{
					productPriceNum = 0;
				}
			}
			catch(JSONException e)
			{

			}
			if(Utils.optString(productDetailsJSONObject, "thumbnail") != null)
				productThumbnail = Utils.optString(productDetailsJSONObject, "thumbnail");
			else
				productThumbnail = "";
			if(Utils.optString(productDetailsJSONObject, "seller_logo") != null)
				sellerLogoURL = Utils.optString(productDetailsJSONObject, "seller_logo");
			else
				sellerLogoURL = "";
			// Location fields start empty or 0 so that an item without a placemark, or whose
			// placemark lacks coordinates, still has non-null strings.
			productDistance = "";
			productAddress1 = "";
			productAddress2 = "";
			productLocality = "";
			productRegion = "";
			productPostalCode = "";
			productURL = "";
			productLatitude = 0;
			productLongitude = 0;
			// Starts empty and is stored as mProductInfo even when no placemark is parsed.
			JSONObject productCoordinates = new JSONObject();
			if(productPlacemarkJSONObject != null)
			{
				try
				{
					// getJSONObject throws when coordinates is missing. The outer catch then only
					// logs, so every placemark field keeps its empty default and the bundle has no
					// keys.
					productCoordinatesJSONObject = (JSONObject) productPlacemarkJSONObject.getJSONObject("coordinates");
					if(Utils.optString(productPlacemarkJSONObject, "distance") != null)
						productDistance = Utils.optString(productPlacemarkJSONObject, "distance");
					else
						productDistance = "";
					if(Utils.optString(productPlacemarkJSONObject, "address_1") != null)
						productAddress1 = Utils.optString(productPlacemarkJSONObject, "address_1");
					else
						productAddress1 = "";
					if(Utils.optString(productPlacemarkJSONObject, "address_2") != null)
						productAddress2 = Utils.optString(productPlacemarkJSONObject, "address_2");
					else
						productAddress2 = "";
					if(Utils.optString(productPlacemarkJSONObject, "locality") != null)
						productLocality = Utils.optString(productPlacemarkJSONObject, "locality");
					else
						productLocality = "";
					if(Utils.optString(productPlacemarkJSONObject, "administrative_area_code") != null)
						productRegion = Utils.optString(productPlacemarkJSONObject, "administrative_area_code");
					else
						productRegion = "";
					if(Utils.optString(productPlacemarkJSONObject, "postal_code") != null)
						productPostalCode = Utils.optString(productPlacemarkJSONObject, "postal_code");
					else
						productPostalCode = "";
					// The product URL reuses the serp_affiliate_hit link from urls, so it equals
					// affiliateHit whenever that link exists.
					if(Utils.optString(productResultJSONObject, "serp_affiliate_hit") != null)
						productURL = Utils.optString(productResultJSONObject, "serp_affiliate_hit");
					else
						productURL = "";
					try
					{
						// A missing or non-numeric fine_distance throws and is ignored, leaving
						// the distance at 0.
						if(productPlacemarkJSONObject.getDouble("fine_distance") != 0)
						{
							productFineDistance = productPlacemarkJSONObject.getDouble("fine_distance");
						}
						else
						{
							productFineDistance = 0;
						}
					}
					catch(JSONException e)
					{

					}
					if(productCoordinatesJSONObject != null)
					{
						// Any failure here leaves both coordinates at 0. Latitude is reset in the
						// catch, and longitude is only assigned after latitude has been read.
						try
						{
							if(productCoordinatesJSONObject.getDouble("latitude") != 0)
							{
								productLatitude = productCoordinatesJSONObject.getDouble("latitude");
							}
							else
							{
								productLatitude = 0;
							}
							if(productCoordinatesJSONObject.getDouble("longitude") != 0)
							{
								productLongitude = productCoordinatesJSONObject.getDouble("longitude");
							}
							else
							{
								productLongitude = 0;
							}
						}
						catch(JSONException e)
						{
							productLatitude = 0;
						}
					}
					// The keys written here, including region and product_url, are the ones the
					// value constructor reads back.
					productCoordinates.put("distance",productDistance);
					productCoordinates.put("fine_distance",productFineDistance);
					productCoordinates.put("address_1",productAddress1);
					productCoordinates.put("address_2",productAddress2);
					productCoordinates.put("locality",productLocality);
					productCoordinates.put("region",productRegion);
					productCoordinates.put("postal_code",productPostalCode);
					productCoordinates.put("latitude",productLatitude);
					productCoordinates.put("longitude",productLongitude);
					productCoordinates.put("product_url",productURL);
				}
				catch(JSONException e)
				{
					Dlog.d("ProductSearchClient", "PROBLEM WITH GETTING COORDINATES");
				}
			}
			setProductInfo(productCoordinates);
			setId(listingID);
			setSellerDispName(productSellerDisplayName);
			setProductName(productName);
			setProductSeller(productSeller);
			setProductLocation(productLocation);
			setProductFineDistance(productFineDistance);
			setProductRelevance(relevance);
			setProductPrice(productPrice);
			setProductPriceNum(productPriceNum);
			setProductAddress1(productAddress1);
			setProductAddress2(productAddress2);
			setProductLocality(productLocality);
			setProductRegion(productRegion);
			setProductPostalCode(productPostalCode);
			setProductUrl(productURL);
			setProductDistance(productDistance);
			setProductImageURL(productThumbnail);
			setSellerLogoURL(sellerLogoURL);
			setAffiliateHit(affiliateHit);
			setImpressionHit(impressionHit);
			setLatitude(productLatitude);
			setLongitude(productLongitude);
			// Items built from service JSON are never marked as history.
			setIsHistory(false);
		}
	}


	/**
	 * Takes the item values directly and unpacks address, distance, URL and coordinates from
	 * productInfo. productInfo must not be null, because its length is checked before any null
	 * test. Fine distance comes from the parameter, not from the bundle.
	 */
	public ProductSearchListItem(String listingID, String productName, String productSeller, String productSellerDisplayName, String productLocation, double productFineDistance, double relevance, String productPrice, double productPriceNum, String productThumbnail, String sellerLogoURL, String affiliateHit, String impressionHit, boolean isHistory, JSONObject productInfo){

		String productAddress1, productAddress2, productLocality, productRegion, productPostalCode, productDistance, productURL;
		double productLatitude, productLongitude;

		setId(listingID);
		setSellerDispName(productSellerDisplayName);
		setProductName(productName);
		setProductSeller(productSeller);
		setProductLocation(productLocation);
		setProductFineDistance(productFineDistance);
		setProductRelevance(relevance);
		setProductPrice(productPrice);
		setProductPriceNum(productPriceNum);
		productAddress1 = "";
		productAddress2 = "";
		productLocality = "";
		productRegion = "";
		productPostalCode = "";
		productDistance = "";
		productURL = "";
		productLatitude = 0;
		productLongitude = 0;
		// An empty bundle is stored as null, so getProductInfo then returns null rather than an
		// empty object.
		if(productInfo.length() > 0)
		{
			// getString and getDouble throw on a missing key. Keys are read in the order
			// address_1, address_2, locality, region, postal_code, distance, product_url,
			// latitude, longitude. The first missing key leaves its value and every later one at
			// the empty or 0 default, while earlier values are kept.
			try
			{
				if(productInfo.getString("address_1") != null)
				{
					productAddress1 = productInfo.getString("address_1");
				} else
				{
					productAddress1 = "";
				}
				if(productInfo.getString("address_2") != null)
				{
					productAddress2 = productInfo.getString("address_2");
				} else
				{
					productAddress2 = "";
				}
				if(productInfo.getString("locality") != null)
				{
					productLocality = productInfo.getString("locality");
				} else
				{
					productLocality = "";
				}
				if(productInfo.getString("region") != null)
				{
					productRegion = productInfo.getString("region");
				} else
				{
					productRegion = "";
				}
				if(productInfo.getString("postal_code") != null)
				{
					productPostalCode = productInfo.getString("postal_code");
				} else
				{
					productPostalCode = "";
				}
				if(productInfo.getString("distance") != null)
				{
					productDistance = productInfo.getString("distance");
				} else
				{
					productDistance = "";
				}
				if(productInfo.getString("product_url") != null)
				{
					productURL = productInfo.getString("product_url");
				} else
				{
					productURL = "";
				}
				productLatitude = productInfo.getDouble("latitude") != 0 ? productInfo.getDouble("latitude") : 0;
				productLongitude = productInfo.getDouble("longitude") != 0 ? productInfo.getDouble("longitude") : 0;
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			productInfo = null;
		}
		if(productInfo != null)
		{
			setProductInfo(productInfo);
		}
		else
		{
			setProductInfo(null);
		}
		setProductAddress1(productAddress1);
		setProductAddress2(productAddress2);
		setProductLocality(productLocality);
		setProductRegion(productRegion);
		setProductPostalCode(productPostalCode);
		setProductUrl(productURL);
		setProductDistance(productDistance);
		setProductImageURL(productThumbnail);
		setSellerLogoURL(sellerLogoURL);
		setAffiliateHit(affiliateHit);
		setImpressionHit(impressionHit);
		setLatitude(productLatitude);
		setLongitude(productLongitude);
		setIsHistory(isHistory);
	}

	public String getProductName() {
		return mProductName;
	}

	/**
	 * Package-private: after construction only classes in this package can change the name.
	 */
	void setProductName(String mProductName) {
		this.mProductName = mProductName;
	}

	public String getProductSeller() {
		return mProductSeller;
	}

	void setProductSeller(String productSeller) {
		mProductSeller = productSeller;
	}

	public String getProductLocation() {
		return mProductLocation;
	}

	void setProductLocation(String productLocation) {
		mProductLocation = productLocation;
	}

	public String getProductPrice() {
		return mProductPrice;
	}

	void setProductPrice(String productPrice) {
		mProductPrice = productPrice;
	}

	public String getProductDistance() {
		return mProductDistance;
	}

	void setProductDistance(String productDistance) {
		mProductDistance = productDistance;
	}

	public String getProductImageURL() {
		return mProductImageUrl;
	}

	void setProductImageURL(String productImageUrl) {
		mProductImageUrl = productImageUrl;
	}

	public String getSellerLogoURL() {
		return mSellerLogoURL;
	}

	void setSellerLogoURL(String sellerLogoUrl) {
		mSellerLogoURL = sellerLogoUrl;
	}

	public String getId() {
		return mId;
	}

	void setId(String id) {
		mId = id;
	}

	public String getAffiliateHit() {
		return mAffiliateHit;
	}

	void setAffiliateHit(String affiliateHit) {
		mAffiliateHit = affiliateHit;
	}

	public String getImpressionHit() {
		return mImpressionHit;
	}

	public void setImpressionHit(String impressionHit) {
		mImpressionHit = impressionHit;
	}

	public Boolean getIsHistory() {
		return mIsHistory;
	}

	void setIsHistory(Boolean isHistory) {
		mIsHistory = isHistory;
	}

	public double getLatitude() {
		return mLatitude;
	}

	void setLatitude(double latitude) {
		mLatitude = latitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	void setLongitude(double longitude) {
		mLongitude = longitude;
	}

	public String getProductAddress1() {
		return mProductAddress1;
	}

	void setProductAddress1(String productAddress1) {
		mProductAddress1 = productAddress1;
	}

	public String getProductAddress2() {
		return mProductAddress2;
	}

	void setProductAddress2(String productAddress2) {
		mProductAddress2 = productAddress2;
	}

	public String getProductLocality() {
		return mProductLocality;
	}

	void setProductLocality(String productLocality) {
		mProductLocality = productLocality;
	}

	public String getProductRegion() {
		return mProductRegion;
	}

	void setProductRegion(String productRegion) {
		mProductRegion = productRegion;
	}

	public String getProductPostalCode() {
		return mProductPostalCode;
	}

	void setProductPostalCode(String productPostalCode) {
		mProductPostalCode = productPostalCode;
	}

	public JSONObject getProductInfo() {
		return mProductInfo;
	}

	void setProductInfo(JSONObject productInfo) {
		mProductInfo = productInfo;
	}

	public String getProductUrl() {
		return mProductUrl;
	}

	void setProductUrl(String productUrl) {
		mProductUrl = productUrl;
	}

	public String getSellerDispName() {
		return mSellerDispName;
	}

	void setSellerDispName(String sellerDispName) {
		mSellerDispName = sellerDispName;
	}

	public double getProductPriceNum() {
		return mProductPriceNum;
	}

	void setProductPriceNum(double priceNum) {
		mProductPriceNum = priceNum;
	}

	public double getProductFineDistance() {
		return mProductFineDistance;
	}

	void setProductFineDistance(double productFineDistance) {
		mProductFineDistance = productFineDistance;
	}

	public double getProductRelevance() {
		return mProductRelevance;
	}

	void setProductRelevance(double productRelevance) {
		mProductRelevance = productRelevance;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing either order without
	 * the other scrambles values.
	 */
	private ProductSearchListItem(Parcel in)
	{
		mProductName = in.readString();
		mProductSeller = in.readString();
		mSellerDispName = in.readString();
		mProductLocation = in.readString();
		mProductPrice = in.readString();
		mProductAddress1 = in.readString();
		mProductAddress2 = in.readString();
		mProductLocality = in.readString();
		mProductRegion = in.readString();
		mProductPostalCode = in.readString();
		mProductDistance = in.readString();
		mProductImageUrl = in.readString();
		mProductUrl = in.readString();
		mAffiliateHit = in.readString();
		mImpressionHit = in.readString();
		mId = in.readString();
		mSellerLogoURL = in.readString();
		// product info is written as null when absent
		String productInfo = in.readString();
		// A null string means no bundle was written; text that fails to parse is logged and
		// mProductInfo stays null.
		if (productInfo != null) {
			try {
				mProductInfo = new JSONObject(productInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// readValue with a null class loader restores the Boolean written by writeValue, including
		// null.
		mIsHistory = (Boolean) in.readValue(null);
		mProductFineDistance = in.readDouble();
		mProductPriceNum = in.readDouble();
		mProductRelevance = in.readDouble();
		mLatitude = in.readDouble();
		mLongitude = in.readDouble();
	}

	/**
	 * JSONObject is not Serializable, so it is set to null while the default fields are written
	 * and restored in finally, even if writing throws. Its text, or null, then follows as a
	 * separate object.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		JSONObject productInfo = mProductInfo;
		mProductInfo = null;
		try {
			out.defaultWriteObject();
		} finally {
			mProductInfo = productInfo;
		}
		out.writeObject(productInfo != null ? productInfo.toString() : null);
	}

	/**
	 * Reads the default fields, then the bundle text that writeObject appends. An
	 * OptionalDataException, raised when no object follows the default fields, is treated as no
	 * bundle.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		String productInfo;
		try {
			productInfo = (String) in.readObject();
		} catch (OptionalDataException e) {
			productInfo = null;
		}
		// Unparseable text is logged and leaves mProductInfo null.
		if (productInfo != null) {
			try {
				mProductInfo = new JSONObject(productInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mProductName);
		dest.writeString(mProductSeller);
		dest.writeString(mSellerDispName);
		dest.writeString(mProductLocation);
		dest.writeString(mProductPrice);
		dest.writeString(mProductAddress1);
		dest.writeString(mProductAddress2);
		dest.writeString(mProductLocality);
		dest.writeString(mProductRegion);
		dest.writeString(mProductPostalCode);
		dest.writeString(mProductDistance);
		dest.writeString(mProductImageUrl);
		dest.writeString(mProductUrl);
		dest.writeString(mAffiliateHit);
		dest.writeString(mImpressionHit);
		dest.writeString(mId);
		dest.writeString(mSellerLogoURL);
		// The bundle travels as its JSON text, and null marks its absence for the reading
		// constructor.
		if(mProductInfo != null)
		{
			dest.writeString(mProductInfo.toString());
		}
		else
		{
			dest.writeString(null);
		}
		// writeValue records the type with the value, so a null mIsHistory survives the round
		// trip.
		dest.writeValue(mIsHistory);
		dest.writeDouble(mProductFineDistance);
		dest.writeDouble(mProductPriceNum);
		dest.writeDouble(mProductRelevance);
		dest.writeDouble(mLatitude);
		dest.writeDouble(mLongitude);

	}

	/**
	 * Android looks up this static CREATOR field by name to rebuild items from a Parcel.
	 */
	public static final Parcelable.Creator<ProductSearchListItem> CREATOR = new Parcelable.Creator<ProductSearchListItem>() {
		public ProductSearchListItem createFromParcel(Parcel in) {
			return new ProductSearchListItem(in);
		}

		// Returns an array of nulls for the framework to fill.
		public ProductSearchListItem[] newArray(int size) {
			return new ProductSearchListItem[size];
		}
	};
}
