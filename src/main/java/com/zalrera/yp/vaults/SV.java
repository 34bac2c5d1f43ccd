/*
 * Holds the string constants shared across the app: preference and bundle keys, tags for client
 * objects, display labels, web addresses and package names. Every member is static, and all but
 * BANNER_ADS are final, so BANNER_ADS is the only value that code can reassign at run time.
 * Because SV extends SVault, code that reaches constants through SV also sees the static members
 * that SVault declares.
 */
package com.zalrera.yp.vaults;

import com.zalrera.movies.SVault;

/**
 * SV declares no methods. It only adds constants on top of SVault.
 */
public class SV extends SVault {


	
	//Common Movies
	public static String BANNER_ADS = "2";
	 
	public static final String ZALRERA = "Zalrera";

	/**
	 * These identifiers are final, so they are fixed at compile time and cannot be set at run
	 * time.
	 */
	public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
	public static final String GOOGLE_ADS_CLIENT_ID = "YOUR_GOOGLE_ADS_CLIENT_ID";


	/**
	 * CLAIM_BUSINESS_CONTACT and DIGITAL_SERVICES are paths on the same host as CLAIM_BUSINESS, so
	 * a host change has to be made in all three.
	 */
	public static final String CLAIM_BUSINESS = "http://www.listings-partner.example" ;
	public static final String CLAIM_BUSINESS_CONTACT = "http://www.listings-partner.example/contact/";
	public static final String DIGITAL_SERVICES = "http://www.listings-partner.example/search-engine-marketing-packages";
	
	/**
	 * UNSPECIFIED has no matching one-letter code among these constants, unlike MALE and FEMALE.
	 */
	public static final String MALE = "Male";
	public static final String FEMALE = "Female";
	public static final String FEMALE_CODE = "F";
	public static final String MALE_CODE = "M";
	public static final String UNSPECIFIED = "Unspecified";
	
	
	/**
	 * FIRST_NAME and LAST_NAME hold the same text as Pref.FIRST_NAME and Pref.LAST_NAME, so a
	 * lookup through either class reaches the same key.
	 */
	public static final String SUPPORT_EMAIL = "androidsupport@vendor.example";
	public static final String GENDER_OPTIONAL = "Gender (Optional)";
	public static final String FIRST_NAME = "firstName";
	public static final String LAST_NAME = "lastName";
	
	//Crashlytics Keys
	public static final String CRASHLYTICS_BUSINESS_ID = "BusinessId";
	/**
	 * CRASHLYTICS_PRODUCT_URL ends with a colon and a space, unlike the other crash-report keys
	 * here, which are bare words.
	 */
	public static final String CRASHLYTICS_ORIGINAL_QUERY = "Query";
	public static final String CRASHLYTICS_LAST_QUERY = "LastQuery";
	public static final String CRASHLYTICS_PRODUCT_URL = "PRODUCT SEARCH URL: ";
	public static final String CRASHLYTICS_PROFILE_URL = "LastProfileHit";
	public static final String CRASHLYTICS_PROVIDER = "Provider";
	public static final String CRASHLYTICS_IS_FEATURED = "isFeatured";
	
	// Public names
	public static final String PROFILE_PAGE_NAME = "Profile";
	public static final String TIME_STAMP = "time_stamp";

	/**
	 * The stored or passed value must match this text exactly on both sides of any lookup.
	 */
	public static final String FAVORITE_KEY = "favorite";
	public static final String HISTORY_KEY = "history";
	public static final String CATEGORY_KEY = "category";
	public static final String CURRENT_SEARCH = "currentSearch";
	public static final String CURRENT_SELECTOR = "currentSelector";
	
	/**
	 * Each tag text is distinct, so no two clients share a tag.
	 */
	public static final String TAG_FLAG_BUSINESS_IMAGE = "flag_business_image";
	public static final String TAG_BUSINESS_IMAGE_VOTING_CLIENT = "business_image_voting_client";
	public static final String TAG_USER_CLIENT = "user_client";
	public static final String TAG_UPLOAD_PROFILE_IMAGE = "upload_profile_image";
	public static final String TAG_REVIEW_CLIENT = "review_client";
	public static final String TAG_PROFILE_CLIENT = "profile_client";
	public static final String TAG_LISTINGS_CLIENT = "listings_client";
	public static final String TAG_GEO_CLIENT = "geo_client";
	public static final String TAG_BUSINESS_LAUNCH_CLIENT = "business_launch_client";

	// Location
	public static final String LOCATION_CUSTOM_STATE = "tvCustomState";
	
	// For paging 
	public static final String IS_BACKGROUND = "isBackground";
	/**
	 * These keys cover the device token, whether a push notification was received, and the
	 * business-claim flag.
	 */
	public static final String DEVICE_TOKEN = "deviceToken";
	public static final String PUSH_NOTIFICATION_RECEIVED = "pushNotificationReceived";
	public static final String IS_BUSINESS_CLAIM= "isBusinessClaim";
	
	
	// My App Rating
	public static final String LAUNCH_COUNT = "launchCount";
	public static final String DID_RATE_APP = "didRateApplication";
	public static final String DID_SHARE_APP = "didShareApplication";
	
	//Directory Keys
	
	public static final String PREV_TIME="prevTime";
	
	
	/**
	 * This key differs from DID_SHOW_FIRST_TIME_POPUP_DIRECTORY only in its verb, so the two flags
	 * never collide.
	 */
	public static final String DID_RESET_FIRST_TIME_POPUP_DIRECTORY = "didResetFirstTimePopupDirectory";
	public static final String EARLIER_TIME = "earlierTime";
	
	//Directire search keys
	public static final String DIRECTORY_WHAT="what";
	/**
	 * DIRECTORY_WHAT, DIRECTORY_WHERE and DIRECTORY_PHONE have the same texts as the matching keys
	 * in Pref, so a value saved through one class can be read through the other.
	 */
	public static final String DIRECTORY_WHERE="where";
	public static final String DIRECTORY_PHONE = "phone";
	
	
	/**
	 * DIRECTORY_PEOPLE is the only one of these three whose text is not the last word of its name.
	 */
	public static final String DIRECTORY_BUSINESS="business";
	public static final String DIRECTORY_PEOPLE="peopleName";
	public static final String DIRECTORY_PRODUCT="product";
		
	public static final String LIST_MAIN="main";
	public static final String SUB_ACTIVITY="subActivity";
	
	//Movies Key
	public static final String RETURN_GOOGLE_SEARCH_ADS = "return'googleSearchAds';";
	/**
	 * Each text is a return statement with a quoted word. RETURN_I_AD has a space after return,
	 * and the other two do not.
	 */
	public static final String RETURN_GOOGLE_AD = "return'googleAd';";
	public static final String RETURN_I_AD = "return 'iAd';";
  	public static final String COUPON = "Coupon";
  	public static final String DEAL = "Deal";


  	/**
  	 * The text of DID_SHOW_LOGIN_CREATE does not follow its name, so search for the constant
  	 * rather than its text when tracing its use.
  	 */
  	public static final String LAST_APP_VERSION = "lastAppVersion";
	public static final String DID_SHOW_LOGIN_CREATE = "firstLaunchBullCrap";
	
	/**
	 * Each section has its own one-time popup flag, and every key text here is distinct.
	 */
	public static final String DID_SHOW_FIRST_TIME_POPUP_LISTINGS = "didShowFirstTimePopupListings";
	public static final String DID_SHOW_FIRST_TIME_POPUP_MOVIES = "didShowFirstTimePopupMovies";
	public static final String DID_SHOW_FIRST_TIME_POPUP_DIRECTORY = "didShowFirstTimePopupDirectory";
	public static final String DID_ASK_TO_ENABLE_LOCATION_PROVIDERS= "didAskToEnableLocationProviders";
	public static final String SHOWED_DIALOG = "didShowDialog";
	
	
	/**
	 * These are Android package names, not display names, so they are compared against an
	 * installed app's package id.
	 */
	public static final String FACEBOOK = "com.facebook.katana";
	public static final String TWITTER = "com.twitter.android";



	/**
	 * A market: URI that opens the store entry for the package com.zalrera.yp.
	 */
	public static final String MARKETPLACE_LOCATION = "market://details?id=com.zalrera.yp";
	/**
	 * These two pages live on a different host from the CLAIM_BUSINESS pages.
	 */
	public static final String PRIVACY_POLICY = "http://vendor.example/privacy-policy";
    public static final String TERM_OF_SERVICE = "http://vendor.example/license-agreement";

}
