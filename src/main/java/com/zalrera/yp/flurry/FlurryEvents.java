/*
 * Event names passed to FlurryAgent.logEvent across the app. Each constant's string value is the
 * exact name recorded by Flurry. Changing a value changes the name that gets sent, while code that
 * refers to the Java constant keeps compiling unchanged. The values are plain literals compared as
 * whole strings, so spelling and letter case matter.
 */
package com.zalrera.yp.flurry;

/**
 * Holds statics for the different events we wish to track in Flurry
 */
public class FlurryEvents {

    /**
     * APP_LAUNCH and APP_RELAUNCH are separate names, so a first start and a later start are
     * counted apart.
     */
    public static final String APP_LAUNCH = "App Launch";
    public static final String APP_RELAUNCH = "App Relaunch";
    public static final String SETTINGS = "Settings Viewed";
    public static final String ABOUT = "About Viewed";
    public static final String HISTORY = "History Viewed";
    public static final String FAVORITES_LIST = "Favorites List Viewed";
    public static final String PRODUCT_VIEWED = "Product Search Item Viewed";
    public static final String MOVIES = "Showtimes Launched";
    public static final String MOVIE_DETAILS = "Movie Details Viewed";
    public static final String TRAILER = "Trailer Clicked";
    public static final String REVIEWS = "Reviews Viewed";
    public static final String DEALS = "Deals Listing Viewed";
    public static final String DEAL_ITEM = "Deals Item Viewed";
    public static final String DEAL_CALL = "Deals called";
    public static final String LISTING_SERP = "Listing (SERP) Viewed";
    /**
     * Logged by ListingCallListener after its click handling finishes without an exception.
     */
    public static final String LISTING_SERP_CALL = "Listing (SERP) Call Made";
    /**
     * Logged by ListingOnItemClickListener.sendToProfile right after ProfileActivity is started.
     */
    public static final String PROFILE_VIEWED = "Profile Profile Viewed";
    public static final String PROFILE_FAVORITE = "Profile Profile Favorited";
    public static final String PROFILE_REVIEW = "Profile Review CRUD";
    public static final String PROFILE_CALL_MADE = "Profile Call Made";
    public static final String PROFILE_ADDED_CONTACTS = "Profile Added To Contacts";
    public static final String PROFILE_SHARED = "Profile Shared";
    public static final String PROFILE_MAP = "Profile Map Clicked";
    public static final String PROFILE_WEBSITE = "Profile Website Clicked";
    public static final String PROFILE_BIO = "Profile Biography Clicked";
    public static final String PROFILE_CATALOG = "Profile Catalog Clicked";
    public static final String PROFILE_COUPON = "Profile Coupon Clicked";
    public static final String PROFILE_EVENTS = "Profile Events Clicked";
    public static final String PROFILE_DEALS = "Profile Deals Clicked";
    public static final String PROFILE_MENU = "Profile Menu Clicked";
    public static final String PROFILE_RESERVE = "Profile Reserve Clicked";
    public static final String PROFILE_APP_SHARED = "Profile App shared";
    public static final String CATEGORIES = "Categories Viewed";
    public static final String DIRECTORY = "Directory Viewed";
    public static final String MAP_NAVIGATE = "Map Activity Navigation Clicked";
    public static final String APP_RATE = "Applcation Rated";
    public static final String APP_SHARE = "Application Shared";
    /**
     * These use the "final static" modifier order, which means the same as "static final" above.
     */
    public final static String USER_CREATE = "User Created";
    public final static String USER_LOGIN = "User Login";
    public final static String REMOTE_NOTIFICATION_RECEIVED = "Remote Notification Received";
    public final static String USER_OPEN_APP_BY_NOTIFICATION = "User Open App By Notification";
    /**
     * Logged by NotificationDismissedReceiver when the intent's dismiss extra equals "Dismiss".
     */
    public final static String USER_DISMISS_REMOTE_NOTIFICATION = "User Dismiss Remote Notification";

}
