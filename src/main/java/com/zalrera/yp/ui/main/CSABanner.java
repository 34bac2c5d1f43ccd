package com.zalrera.yp.ui.main;

import android.content.Context;

import com.mopub.mobileads.CustomEventBanner;

import java.util.Map;

import utilities.log.Dlog;

/**
 * The CSABanner is an instance of a CustomEventBanner
 *
 */
public class CSABanner extends CustomEventBanner {
    public final String CLASS_NAME = getClass().getSimpleName();

    /**
     * Each key string is the name of the field it configures below, e.g. "fontSizeTitle" for
     * fontSizeTitle.
     */
    public static final String QUERY_KEY =                 "query";
    public static final String FONT_SIZE_DESCRIPTION =     "fontSizeDescription";
    public static final String FONT_SIZE_ATTRIBUTION =     "fontSizeAttribution";
    public static final String FONT_SIZE_DOMAIN_LINK =     "fontSizeDomainLink";
    public static final String FONT_SIZE_TITLE =           "fontSizeTitle";

    //Pencil in for future use
    public static final String LOCATION =                 "isLocationEnabled";
    public static final String PLUS_ONES =                "isPlusOnesEnabled";
    public static final String TITLE_BOLD =               "isTitleBold";
    public static final String SITE_LINK =                "isSiteLinksEnabled";
    public static final String SELLER_RATING =            "isSellerRatingsEnabled";
    public static final String CLICK_TO_CALL =            "isClickToCallEnabled";




    /**
     * Defaults: query "flowers" and 18 for all four font sizes.
     */
    private String query =                  "flowers";
    private int fontSizeAttribution =       18;
    private int fontSizeDescription =       18;
    private int fontSizeDomainLink =        18;
    private int fontSizeTitle =             18;

    //Pencil in for future use
    private boolean isLocationEnabled;
    private boolean isPlusOnesEnabled;
    /**
     * Bold titles are the only flag on by default. The other booleans start false.
     */
    private boolean isTitleBold = true;
    private boolean isSiteLinksEnabled;
    private boolean isSellerRatingsEnabled;
    private boolean isClickToCallEnabled;

    /**
     * Called by MoPub to load a banner from the custom event; currently it only logs the call.
     * @param context A reference to the current {@link android.app.Activity}.
     * @param customEventBannerListener The {@link com.mopub.mobileads.CustomEventBanner.CustomEventBannerListener} that should be
     *                                  notified of ad network load attempts.
     * @param localExtras Extras passed through from the MoPub view.
     * @param serverExtras The parameters specific to this custom event.
     */
    @Override
    protected void loadBanner(Context context, CustomEventBannerListener customEventBannerListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        Dlog.d(CLASS_NAME + ".loadBanner()", "CALLED Ads ");
    }

    /**
     * The class holds no views, listeners or requests, so invalidation has nothing to release.
     */
    @Override
    protected void onInvalidate() {
    }
}
