/*
 * Holds process-wide state for the app in static fields, set up once in onCreate and read from
 * anywhere through static getters. onCreate must run before the other code because it sets
 * mInstance, mAppCtx, APPLICATION_TYPE and the event bus, and later lookups depend on them.
 * Helpers such as the listing store, movies finder, phone stats and Volley queue are built lazily
 * on first request and then reused. Getters for names and store URLs choose between the YP strings
 * and the WP strings based on APPLICATION_TYPE, while filter and product-search data are cached
 * here after callers set them.
 */
package com.zalrera.yp;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Criteria;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.zalrera.movies.modelcore.search.MoviesFinder;
import com.zalrera.yp.listings.ListingsFinder;
import com.zalrera.yp.model.Review;
import com.zalrera.yp.model.enums.ApplicationType;
import com.zalrera.yp.model.enums.HitPoint;
import com.zalrera.yp.storage.ListingStore;
import com.zalrera.yp.utils.UserLocation;
import com.zalrera.yp.utils.UserUtils;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import utilities.PrefsManager;
import utilities.UIUtils;
import utilities.location.LatLng;
import utilities.log.Dlog;

public class Directory extends MultiDexApplication {
    // ****************************** Utility constants for the application ************************************* //
    private final String CATEGORIES = "Category";
    private final String SELLERS = "Seller";
    private final String TYPES = "Type";
    /**
     * Assigned in onCreate and null until then, so getInstance returns null if it is called
     * earlier.
     */
    private static Directory mInstance;
    public static final String TAG = Directory.class.getSimpleName();
// ##### APP VARIABLES ##### //
    public static ApplicationType APPLICATION_TYPE;
    public static final String APPLICATION_VERSION = "5.8";
    public static final int APPLICATION_CODE = 116;
    public static final String UPDATING_LOCATION_MESSAGE = "Updating location...";
    public static final String UPDATED_LOCATION_MESSAGE = "Your location has been updated...";
    private static final String PUBLIC_YP_APP_NAME = "Yellow Pages";
    private static final String PUBLIC_WP_APP_NAME = "White & Yellow Pages";
    private static final String YP_APPLICATION_NAME = "yellowpages";
    private static final String WP_APPLICATION_NAME = "whiteyellowpages";
    public static final String MARKETPLACE_YP_LOCATION = "market://details?id=com.zalrera.yp";
    private static final String MARKETPLACE_KINDLE_YP_LOCATION = "http://amzn.com/B004TOGT94";
    public static final String MARKETPLACE_WP_LOCATION = "market://details?id=com.zalrera.wny";
    private static final String MARKETPLACE_KINDLE_WP_LOCATION = "http://amzn.com/B0058TZ2J2";
    private static final String MARKETPLACE_WEB_WP_LOCATION = "http://www.directory.example/wyp";
    private static final String MARKETPLACE_WEB_YP_LOCATION = "http://www.directory.example";
    public static final long TIME_LAUNCH_LOCATION_UPDATES = 1000;
    public static final long TIME_BETWEEN_LOCATION_UPDATES = 3000;
    public static final int BUSINESS_SEARCH_HISTORY_ITEMS_LIMIT = 3;
    /**
     * Mutable global that any screen can read or overwrite; it starts at 0 for each process.
     */
    public static int LAST_SEARCH_TAB = 0;
    public static final String LISTINGS_DATABASE_NAME = "fav_his.db";
    public static final String CURRENT_LOCATION_DATABASE_NAME = "current_location.db";
    public static final int LISTINGS_DATABASE_VERSION = 2;
    public static final int CURRENT_LOCATION_DATABASE_VERSION = 1;
    public static final boolean USE_CUSTOM_MAP_MARKERS = true;
    public static final boolean BACKEND_MODE = false;
    public static final boolean DEBUG_MODE = false;
    public static final boolean DEBUG_CRASHLYTICS = false;
    public static final boolean CRASHLYTICS_ON = true;
    /**
     * Built once by getStats; it captures the application name when it is constructed, so it
     * depends on APPLICATION_TYPE already being set.
     */
    private static PhoneStats stats;
    public static final boolean KINDLE = false;
    public static final boolean WHITE_OUT_UP_IN_HERE = false;
    public static String TEMP_FILE_PATH;
    public static boolean LAUNCHED_USERS_THIS_SESSION = false;
    public static boolean LAUNCHED_BUSINESS_SESSION = false;
    public static Review SHARE_REVIEW = null;
    private static ListingStore store = null;
    private static MoviesFinder finder = null;
    /**
     * Null until onCreate creates the bus, so getEventBus returns null before then.
     */
    private static Bus mEventBus;
    public static final String GOOGLE_TRACKER_CODE_DIRECTORY = "UA-XXXXXXXX-X";
    public static final String FEATURED_AD_TEXT = "Ad";
    public static final String SUPPORT_EMAIL = "support@directory.example";
    /**
     * Needed by the popular searches and stores accessors to reach preferences; null before
     * onCreate.
     */
    private static Context mAppCtx;
    // ##### Caching of category, seller, and type for filtering ##### //
    private static ArrayList<String> filterOptions;
    /**
     * These three arrays stay null until their setters are called; the getters never load them.
     */
    private static JSONObject[] filterCategories;
    private static JSONObject[] filterSellers;
    private static JSONObject[] filterTypes;
    private static JSONObject productSearchSettings;
    /**
     * In-memory copy of a string array stored in preferences under POPULAR_SEARCHES; the getter
     * refills it when it is empty.
     */
    private static String[] productPopularSearches = null;
    private static String[] productPopularStores = null;
    private static final String POPULAR_SEARCHES = "popularSearches";
    private static final String POPULAR_STORES = "popularStores";
    // ############# UserLocation variables ############### //
    public static final boolean CUSTOM_LOCATION = false;
    public static final Map<Double, Bitmap> CACHE = new HashMap<>();
    public static final boolean hasShownLocationDialog = false;
    private RequestQueue mRequestQueue;
    public static boolean showWIFIPrompt = false;
    public static boolean hasShownNoInternetDialog = false;
    public static boolean hasShownWifiDialog = false;
    public static boolean hasShownRate = false;
    public static boolean hasShownShare = false;
    public static boolean hasShownUpdate = false;
    public static boolean IS_CUSTOM_LOCATION = false;

    public static String CURRENT_LOCATION_WHERE = null;
    public static LatLng CURRENT_COORDINATES = null;
    public static UserLocation CURRENT_LOCATION = null;
    public static boolean LOCATION_SERVICES_ENABLED = false;
    /**
     * The endpoint chosen on the developer screen; LIVE until that screen selects TEST.
     */
    private static HitPoint URL_TYPE = HitPoint.LIVE;
    // ########### GETTERS/SETTERS FOR SINGLETON USE ################### //
    public static synchronized Directory getInstance() {
        // Only the read is synchronized; the value is written once in onCreate.
        return mInstance;
    }

    // ############## APPLICATION LIFECYCLE METHODS ################# //
    @Override
    public void onCreate() {
		/*
		 * Place any frequently used variables here so that they only
		 * get built once when the application is launched.
		 */
        super.onCreate();
        // Set first so that getInstance works for any code that runs during the rest of startup.
        mInstance = this;
        Dlog.DEVELOPER_MODE = false;
        mAppCtx = getApplicationContext();
        // Must come before getStats, because PhoneStats reads getApplicationName in a field
        // initializer; with WP that name is "whiteyellowpages".
        APPLICATION_TYPE = ApplicationType.WP;
        getStats(getApplicationContext());
        // ThreadEnforcer.ANY lets events be posted and registered from any thread, not only the
        // main one.
        mEventBus = new Bus(ThreadEnforcer.ANY);

        // The order Category, Seller, Type is the order getFilterOptions hands to callers.
        ArrayList<String> tempList = new ArrayList<>();
        tempList.add(CATEGORIES);
        tempList.add(SELLERS);
        tempList.add(TYPES);
        setFilterOptions(tempList);

        // Initializing picasso on top of okhttp
        Picasso.Builder builder = new Picasso.Builder(this);
        // Integer.MAX_VALUE is passed as the maximum disk cache size in bytes, so image caching is
        // effectively unbounded by this setting.
        builder.downloader(new OkHttpDownloader(this, Integer.MAX_VALUE));
        Picasso built = builder.build();
        built.setIndicatorsEnabled(false);
        built.setLoggingEnabled(true);
        // then set it as the global instance.
        Picasso.setSingletonInstance(built);

        Fabric.with(this, new Crashlytics());

        // Cached movie and listing search state is cleared on every process start, so results from
        // an earlier run are not reused.
        getMoviesFinder().clearInfo(getApplicationContext());
        ListingsFinder.clear();

        // On first launch the stored value defaults to 0, so after the increment it saves 1; each
        // later start adds one.
        int launchCount = PrefsManager.readPreferences(getApplicationContext(), "launchCount", 0);
        launchCount++;
        PrefsManager.savePreferences(getApplicationContext(), "launchCount", launchCount);

        // Any analytics setup failure is caught and printed so startup can still reach the cache
        // clearing below.
        try {
            Dlog.d(TAG, "Flurry Key :" + Directory.APPLICATION_TYPE.getFlurryKey());
            FlurryAgent.setLogEnabled(DEBUG_MODE);
            FlurryAgent.init(this, Directory.APPLICATION_TYPE.getFlurryKey());
            // Coarse accuracy is requested for the location reported with analytics.
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            FlurryAgent.setLocationCriteria(criteria);
            FlurryAgent.setReportLocation(true);
            FlurryAgent.onStartSession(getApplicationContext(), Directory.APPLICATION_TYPE.getFlurryKey());
            FlurryAgent.logEvent("App Launch");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Clear any cached user photos on start up.
        UserUtils.clearUserImageCache(getApplicationContext());
        UIUtils.clearCache(getApplicationContext());
    }

    /**
     * Created on first call and the same instance is returned after that.
     */
    public static ListingStore getStore() {
        if (store == null) {
            store = new ListingStore();
        }

        return store;
    }

    /**
     * Returns the YP name only for ApplicationType.YP; any other value, including null before
     * onCreate, gives the WP name.
     */
    public static String getApplicationName() {
        return Directory.APPLICATION_TYPE == ApplicationType.YP ? YP_APPLICATION_NAME : WP_APPLICATION_NAME;
    }

    public static String getPublicAppName() {
        return Directory.APPLICATION_TYPE == ApplicationType.YP ? PUBLIC_YP_APP_NAME : PUBLIC_WP_APP_NAME;
    }

    /**
     * For YP this returns a handle string; for every other type it returns the same public WP name
     * as getPublicAppName.
     */
    public static String getTwitterAppName() {
        return Directory.APPLICATION_TYPE == ApplicationType.YP ? "@ExampleDirectoryApp" : PUBLIC_WP_APP_NAME;
    }

    /**
     * Defaults to the WP store link and switches to the YP link only when APPLICATION_TYPE is YP.
     */
    public static String getMarketUrl() {
        String marketUrl = MARKETPLACE_WP_LOCATION;
        if (Directory.APPLICATION_TYPE == ApplicationType.YP) {
            marketUrl = MARKETPLACE_YP_LOCATION;
        }
        return marketUrl;
    }

    /**
     * Same selection as getMarketUrl, but it returns the web page instead of the market URI.
     */
    public static String getMarketWebUrl() {
        String marketUrl = MARKETPLACE_WEB_WP_LOCATION;
        if (Directory.APPLICATION_TYPE == ApplicationType.YP) {
            marketUrl = MARKETPLACE_WEB_YP_LOCATION;
        }
        return marketUrl;
    }

    /**
     * Prefers the installed package's versionName and falls back to APPLICATION_VERSION if the
     * package lookup fails.
     */
    public static String getApplicationVersion(Context ctx) {
        String appVer = APPLICATION_VERSION;
        PackageManager pm = ctx.getPackageManager();
        try {
            appVer = pm.getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return appVer;
    }

    /**
     * The context is used only on the first call, to populate the stats; later calls ignore c and
     * return the cached object.
     */
    public static PhoneStats getStats(Context c) {
        if (stats == null) {
            stats = new PhoneStats();
            stats.populate(c);
        }
        return stats;
    }

    public static MoviesFinder getMoviesFinder() {
        if (finder == null) {
            finder = new MoviesFinder();
        }

        return finder;
    }

    public static HitPoint getURL_TYPE() {
        return URL_TYPE;
    }

    /**
     * Any caller can switch the endpoint, and the new value stays for the rest of the process.
     */
    public static void setURL_TYPE(HitPoint urlType) {
        URL_TYPE = urlType;
    }

    public static Bus getEventBus() {
        return mEventBus;
    }

    public static JSONObject getProductSearchSettings() {
        return productSearchSettings;
    }

    public static void setProductSearchSettings(JSONObject productSearchSettings) {
        Directory.productSearchSettings = productSearchSettings;
    }

    /**
     * Reloads from preferences when the cache is null or has length 0; it can still return null
     * when nothing was saved, because null is the default. Requires mAppCtx, so it must be called
     * after onCreate.
     */
    public static String[] getProductPopularSearches() {
        if (productPopularSearches == null || productPopularSearches.length < 1) {
            productPopularSearches = PrefsManager.readPreferencesStringArray(mAppCtx, POPULAR_SEARCHES, null);
        }
        return productPopularSearches;
    }

    /**
     * Updates the in-memory copy and persists it, so the getter can recover the value after a
     * restart.
     */
    public static void setProductPopularSearches(String[] popularSearches) {
        productPopularSearches = popularSearches;
        PrefsManager.savePreferencesStringArray(mAppCtx, POPULAR_SEARCHES, popularSearches);
    }

    /**
     * Same lazy reload as getProductPopularSearches, using the POPULAR_STORES preference key.
     */
    public static String[] getProductPopularStores() {
        if (productPopularStores == null || productPopularStores.length < 1) {
            productPopularStores = PrefsManager.readPreferencesStringArray(mAppCtx, POPULAR_STORES, null);
        }
        return productPopularStores;
    }

    public static void setProductPopularStores(String[] popularStores) {
        productPopularStores = popularStores;
        PrefsManager.savePreferencesStringArray(mAppCtx, POPULAR_STORES, popularStores);
    }

    public static void showWIFIPrompt(boolean show) {
        showWIFIPrompt = show;
    }

    public static ArrayList<String> getFilterOptions() {
        return filterOptions;
    }

    private static void setFilterOptions(ArrayList<String> options) {
        filterOptions = options;
    }

    public static JSONObject[] getFilterCategories() {
        return filterCategories;
    }

    public static void setFilterCategories(JSONObject[] categories) {
        filterCategories = categories;
    }

    public static JSONObject[] getFilterSellers() {
        return filterSellers;
    }

    public static void setFilterSellers(JSONObject[] jsonObjects) {
        filterSellers = jsonObjects;
    }

    public static JSONObject[] getFilterTypes() {
        return filterTypes;
    }

    public static void setFilterTypes(JSONObject[] strings) {
        filterTypes = strings;
    }

    /**
     * Created on first use with the application context so the queue does not hold an activity.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // Every request added this way shares TAG, so they can be cancelled as one group.
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    /**
     * Does nothing if no request was ever queued, because the queue is created only on demand.
     */
    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

}
