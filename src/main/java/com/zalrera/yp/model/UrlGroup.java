/*
 * Holds a set of tracking-hit URL strings for one listing. getUrlGroupFromJson fills it from a
 * JSON object, reading one key per field through the named constants. addUrls later merges the
 * profile-side fields of a second group into this one. Each merge step asks
 * needToOverwriteSerpInfo whether the incoming string should replace the current one, so a
 * non-empty value here survives only when the incoming one is empty. The impressionHit flag and
 * the profile navigation URL are not read from JSON; they get values from their setters or, for
 * the navigation URL, from addUrls.
 */
package com.zalrera.yp.model;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

import utilities.Utils;

/**
 * Has no declared constructor, so a new instance starts with every String field null and
 * impressionHit false until getUrlGroupFromJson or the setters fill it; no field is transient, so
 * all of them are written when an instance is serialized.
 */
public class UrlGroup implements Serializable {

    /**
     * Fixed stream id: Java serialization compares it when reading a stored instance, so changing
     * it makes previously serialized groups fail to load with InvalidClassException, while adding
     * fields and keeping it leaves old data readable with the new fields at their defaults.
     */
    private static final long serialVersionUID = 770188028184145483L;

    /**
     * JSON keys passed to Utils.optString by getUrlGroupFromJson, one per String field; changing a
     * value here changes which key is looked up, not which field it fills.
     */
    private static final String CLAIM_LISTING_HIT = "claim_listing_hit";
    private static final String SERP_PROFILE_HIT = "serp_profile_hit";
    private static final String SERP_IMPRESSION_HIT = "serp_impression_hit";
    private static final String SERP_PHONE_CALL_HIT = "serp_phone_call_hit";
    private static final String SERP_PHONE_REVEAL_HIT = "serp_phone_reveal_hit";
    private static final String PROFILE_PHONE_CALL_HIT = "profile_phone_call_hit";
    private static final String PROFILE_PHONE_REVEAL_HIT = "profile_phone_reveal_hit";
    private static final String PROFILE_MAP_HIT = "profile_map_hit";
    private static final String PROFILE_DIRECTIONS_HIT = "profile_directions_hit";
    private static final String PROFILE_WEBSITE_HIT = "profile_website_hit";
    private static final String PROFILE_MENU_HIT = "profile_menu_hit";
    private static final String PROFILE_COUPON_HIT = "profile_coupon_hit";
    private static final String PROFILE_SHARE_PROFILE_HIT = "profile_share_profile_hit";
    private static final String PROFILE_SHARE_PROFILE_EMAIL_HIT = "profile_share_profile_email_hit";
    private static final String PROFILE_SHARE_PROFILE_SMS_HIT = "profile_share_profile_sms_hit";
    private static final String PROFILE_SHARE_PROFILE_TWITTER_HIT = "profile_share_profile_twitter_hit";
    private static final String PROFILE_SHARE_PROFILE_FACEBOOK_HIT = "profile_share_profile_facebook_hit";
    private static final String PROFILE_LOADED_HIT = "profile_loaded_hit";
    private static final String PROFILE_RESERVATION_HIT = "profile_reservation_hit";
    private static final String PROFILE_ADD_CONTACT_HIT = "profile_add_contact_hit";
    /**
     * The key text and the constant name differ; this key fills profileAddFavoriteHit through
     * setProfileAddFavoriteHit.
     */
    private static final String PROFILE_FAVORITE_HIT = "profile_add_favorite_hit";
    private static final String PROFILE_SHARE_APP_HIT = "profile_share_app_hit";
    private static final String PROFILE_SHARE_APP_FACEBOOK_HIT = "profile_share_app_facebook_hit";
    private static final String PROFILE_SHARE_APP_TWITTER_HIT = "profile_share_app_twitter_hit";
    private static final String PROFILE_SHARE_APP_EMAIL_HIT = "profile_share_app_email_hit";
    private static final String PROFILE_SHARE_APP_SMS_HIT = "profile_share_app_sms_hit";
    /**
     * The only public key constant and the only one getUrlGroupFromJson does not read, so
     * profileNavigationHit gets its value through setProfileNavigationHit or addUrls.
     */
    public static final String PROFILE_NAVIGATION_HIT = "profile_navigation_hit";

    /**
     * Like the serp fields below, set from JSON or through its public setter and left unchanged by
     * addUrls.
     */
    private String claimListingHit;
    /**
     * Backed by no JSON key; starts false and changes only through setImpressionHit.
     */
    private boolean impressionHit;
    /**
     * The four serp values are set by getUrlGroupFromJson through package-private setters; addUrls
     * leaves them as they are.
     */
    private String serpProfileHit;
    private String serpImpressionHit;
    private String serpPhoneCallHit;
    private String serpPhoneRevealHit;
    /**
     * Each profile field from here down is merged by addUrls, so after a merge its value may come
     * from either group, chosen separately per field.
     */
    private String profilePhoneCallHit;
    private String profilePhoneRevealHit;
    private String profileMapHit;
    private String profileDirectionsHit;
    private String profileWebsiteHit;
    private String profileMenuHit;
    private String profileCouponHit;
    private String profileShareProfileHit;
    private String profileShareProfileEmailHit;
    private String profileShareProfileSMSHit;
    private String profileShareProfileTwitterHit;
    private String profileShareProfileFacebookHit;
    private String profileLoadedHit;
    private String profileReservationHit;
    private String profileAddContactHit;
    private String profileAddFavoriteHit;
    private String profileShareAppHit;
    private String profileShareAppFacebookHit;
    private String profileShareAppTwitterHit;
    private String profileShareAppEmailHit;
    private String profileShareAppSMSHit;
    private String profileNavigationHit;


    /**
     * Merges another group's profile fields into this one, one field at a time. For each field it
     * calls needToOverwriteSerpInfo(current, incoming) and assigns the incoming string when that
     * returns true. The argument must not be null, since the first getter call on it would throw
     * NullPointerException. Example: current profileMapHit "m1" with incoming "" keeps "m1"; "m1"
     * with "m2" gives "m2"; current "" with incoming null gives null, because an empty current
     * value is replaced whatever comes in. The other group is only read, never changed.
     */
    public void addUrls(UrlGroup addUrls) {
        // Each pair below reads and writes only its own field, so the order of the pairs does not
        // change the result.
        if (needToOverwriteSerpInfo(profilePhoneCallHit, addUrls.getProfilePhoneCallHit()))
            profilePhoneCallHit = addUrls.getProfilePhoneCallHit();

        if (needToOverwriteSerpInfo(profilePhoneRevealHit, addUrls.getProfilePhoneRevealHit()))
            profilePhoneRevealHit = addUrls.getProfilePhoneRevealHit();

        if (needToOverwriteSerpInfo(profileMapHit, addUrls.getProfileMapHit()))
            profileMapHit = addUrls.getProfileMapHit();

        if (needToOverwriteSerpInfo(profileDirectionsHit, addUrls.getProfileDirectionsHit()))
            profileDirectionsHit = addUrls.getProfileDirectionsHit();

        if (needToOverwriteSerpInfo(profileWebsiteHit, addUrls.getProfileWebsiteHit()))
            profileWebsiteHit = addUrls.getProfileWebsiteHit();

        if (needToOverwriteSerpInfo(profileMenuHit, addUrls.getProfileMenuHit()))
            profileMenuHit = addUrls.getProfileMenuHit();

        if (needToOverwriteSerpInfo(profileCouponHit, addUrls.getProfileCouponHit()))
            profileCouponHit = addUrls.getProfileCouponHit();

        if (needToOverwriteSerpInfo(profileShareProfileHit, addUrls.getProfileShareProfileHit()))
            profileShareProfileHit = addUrls.getProfileShareProfileHit();

        if (needToOverwriteSerpInfo(profileShareProfileEmailHit, addUrls.getProfileShareProfileEmailHit()))
            profileShareProfileEmailHit = addUrls.getProfileShareProfileEmailHit();

        if (needToOverwriteSerpInfo(profileShareProfileSMSHit, addUrls.getProfileShareProfileSMSHit()))
            profileShareProfileSMSHit = addUrls.getProfileShareProfileSMSHit();

        if (needToOverwriteSerpInfo(profileLoadedHit, addUrls.getProfileLoadedHit()))
            profileLoadedHit = addUrls.getProfileLoadedHit();

        if (needToOverwriteSerpInfo(profileReservationHit, addUrls.getProfileReservationHit()))
            profileReservationHit = addUrls.getProfileReservationHit();

        if (needToOverwriteSerpInfo(profileAddContactHit, addUrls.getProfileAddContactHit()))
            profileAddContactHit = addUrls.getProfileAddContactHit();

        if (needToOverwriteSerpInfo(profileAddFavoriteHit, addUrls.getProfileAddFavoriteHit()))
            profileAddFavoriteHit = addUrls.getProfileAddFavoriteHit();

        if (needToOverwriteSerpInfo(profileShareAppHit, addUrls.getProfileShareAppHit()))
            profileShareAppHit = addUrls.getProfileShareAppHit();

        if (needToOverwriteSerpInfo(profileAddFavoriteHit, addUrls.getProfileAddFavoriteHit()))
            profileAddFavoriteHit = addUrls.getProfileAddFavoriteHit();

        // Besides its public setter, this is the only place the navigation URL is given a value,
        // since getUrlGroupFromJson does not read it.
        if (needToOverwriteSerpInfo(profileNavigationHit, addUrls.getProfileNavigationHit()))
            profileNavigationHit = addUrls.getProfileNavigationHit();

        if (needToOverwriteSerpInfo(profileShareProfileFacebookHit, addUrls.getProfileShareProfileFacebookHit()))
            profileShareProfileFacebookHit = addUrls.getProfileShareProfileFacebookHit();

        if (needToOverwriteSerpInfo(profileShareProfileTwitterHit, addUrls.getProfileShareProfileTwitterHit()))
            profileShareProfileTwitterHit = addUrls.getProfileShareProfileTwitterHit();

        if (needToOverwriteSerpInfo(profileShareAppFacebookHit, addUrls.getProfileShareAppFacebookHit()))
            profileShareAppFacebookHit = addUrls.getProfileShareAppFacebookHit();

        if (needToOverwriteSerpInfo(profileShareAppTwitterHit, addUrls.getProfileShareAppTwitterHit()))
            profileShareAppTwitterHit = addUrls.getProfileShareAppTwitterHit();

        if (needToOverwriteSerpInfo(profileShareAppEmailHit, addUrls.getProfileShareAppEmailHit()))
            profileShareAppEmailHit = addUrls.getProfileShareAppEmailHit();

        if (needToOverwriteSerpInfo(profileShareAppSMSHit, addUrls.getProfileShareAppSMSHit()))
            profileShareAppSMSHit = addUrls.getProfileShareAppSMSHit();
    }

    /**
     * Builds a fresh group from a JSON object by passing each key constant to Utils.optString and
     * storing the result through the matching setter. Whatever Utils.optString returns for an
     * absent key is stored as is. impressionHit stays false and profileNavigationHit stays null on
     * the returned group.
     */
    public static UrlGroup getUrlGroupFromJson(JSONObject urls) {
        UrlGroup urlGroup = new UrlGroup();

        // The setter calls are independent of one another; each key fills exactly one field, so
        // reordering them has no effect.
        urlGroup.setClaimListingHit(Utils.optString(urls, CLAIM_LISTING_HIT));
        urlGroup.setSerpProfileHit(Utils.optString(urls, SERP_PROFILE_HIT));
        urlGroup.setSerpImpressionHit(Utils.optString(urls, SERP_IMPRESSION_HIT));
        urlGroup.setSerpPhoneCallHit(Utils.optString(urls, SERP_PHONE_CALL_HIT));
        urlGroup.setSerpPhoneRevealHit(Utils.optString(urls, SERP_PHONE_REVEAL_HIT));
        urlGroup.setProfilePhoneCallHit(Utils.optString(urls, PROFILE_PHONE_CALL_HIT));
        urlGroup.setProfilePhoneRevealHit(Utils.optString(urls, PROFILE_PHONE_REVEAL_HIT));
        urlGroup.setProfileMapHit(Utils.optString(urls, PROFILE_MAP_HIT));
        urlGroup.setProfileDirectionsHit(Utils.optString(urls, PROFILE_DIRECTIONS_HIT));
        urlGroup.setProfileWebsiteHit(Utils.optString(urls, PROFILE_WEBSITE_HIT));
        urlGroup.setProfileMenuHit(Utils.optString(urls, PROFILE_MENU_HIT));
        urlGroup.setProfileCouponHit(Utils.optString(urls, PROFILE_COUPON_HIT));
        urlGroup.setProfileLoadedHit(Utils.optString(urls, PROFILE_LOADED_HIT));
        urlGroup.setProfileReservationHit(Utils.optString(urls, PROFILE_RESERVATION_HIT));
        urlGroup.setProfileAddContactHit(Utils.optString(urls, PROFILE_ADD_CONTACT_HIT));
        urlGroup.setProfileAddFavoriteHit(Utils.optString(urls, PROFILE_FAVORITE_HIT));
        urlGroup.setProfileShareProfileHit(Utils.optString(urls, PROFILE_SHARE_PROFILE_HIT));
        urlGroup.setProfileShareProfileEmailHit(Utils.optString(urls, PROFILE_SHARE_PROFILE_EMAIL_HIT));
        urlGroup.setProfileShareProfileSMSHit(Utils.optString(urls, PROFILE_SHARE_PROFILE_SMS_HIT));
        urlGroup.setProfileShareProfileTwitterHit(Utils.optString(urls, PROFILE_SHARE_PROFILE_TWITTER_HIT));
        urlGroup.setProfileShareProfileFacebookHit(Utils.optString(urls, PROFILE_SHARE_PROFILE_FACEBOOK_HIT));
        urlGroup.setProfileShareAppHit(Utils.optString(urls, PROFILE_SHARE_APP_HIT));
        urlGroup.setProfileShareAppEmailHit(Utils.optString(urls, PROFILE_SHARE_APP_EMAIL_HIT));
        urlGroup.setProfileShareAppFacebookHit(Utils.optString(urls, PROFILE_SHARE_APP_FACEBOOK_HIT));
        urlGroup.setProfileShareAppSMSHit(Utils.optString(urls, PROFILE_SHARE_APP_SMS_HIT));
        urlGroup.setProfileShareAppTwitterHit(Utils.optString(urls, PROFILE_SHARE_APP_TWITTER_HIT));

        // A new instance is returned on every call, so later addUrls calls on it change only this
        // group and never the JSON object.
        return urlGroup;
    }

    public boolean isImpressionHit() {
        return impressionHit;
    }

    /**
     * The only way to raise the flag; neither getUrlGroupFromJson nor addUrls changes it.
     */
    public void setImpressionHit(boolean impressionHit) {
        this.impressionHit = impressionHit;
    }

    /**
     * Decides whether addUrls should replace a current value, with the current field passed as
     * serpUrl and the incoming one as profileHitUrl. Returns true when the current value is null
     * or empty, or when the incoming one is non-empty. It returns false only for a non-empty
     * current value paired with a null or empty incoming one. Example: ("a", "") gives false,
     * ("a", "b") gives true, (null, null) gives true.
     */
    private boolean needToOverwriteSerpInfo(String serpUrl, String profileHitUrl) {
        boolean shouldUpdate = false;

        // A null or empty current value is replaced even by null or an empty string, so an empty
        // current value can turn into null after a merge.
        if (TextUtils.isEmpty(serpUrl)) {
            shouldUpdate = true;
        } else if (!TextUtils.isEmpty(profileHitUrl)) {
            shouldUpdate = true;
        }

        return shouldUpdate;
    }

    public String getClaimListingHit() {
        return claimListingHit;
    }

    /**
     * Public, unlike most setters here, so code outside this package can set the claim-listing URL
     * after parsing.
     */
    public void setClaimListingHit(String claimListingHit) {
        this.claimListingHit = claimListingHit;
    }

    public String getSerpProfileHit() {
        return serpProfileHit;
    }

    /**
     * Package-private like most setters, so outside com.zalrera.yp.model the serp and most profile
     * values can be read but not set directly. They change only through getUrlGroupFromJson and,
     * for profile values, addUrls.
     */
    void setSerpProfileHit(String serpProfileHit) {
        this.serpProfileHit = serpProfileHit;
    }

    public String getSerpImpressionHit() {
        return serpImpressionHit;
    }

    void setSerpImpressionHit(String serpImpressionHit) {
        this.serpImpressionHit = serpImpressionHit;
    }

    public String getSerpPhoneCallHit() {
        return serpPhoneCallHit;
    }

    void setSerpPhoneCallHit(String serpPhoneCallHit) {
        this.serpPhoneCallHit = serpPhoneCallHit;
    }

    public String getSerpPhoneRevealHit() {
        return serpPhoneRevealHit;
    }

    void setSerpPhoneRevealHit(String serpPhoneRevealHit) {
        this.serpPhoneRevealHit = serpPhoneRevealHit;
    }

    public String getProfilePhoneCallHit() {
        return profilePhoneCallHit;
    }

    void setProfilePhoneCallHit(String profilePhoneCallHit) {
        this.profilePhoneCallHit = profilePhoneCallHit;
    }

    public String getProfilePhoneRevealHit() {
        return profilePhoneRevealHit;
    }

    void setProfilePhoneRevealHit(String profilePhoneRevealHit) {
        this.profilePhoneRevealHit = profilePhoneRevealHit;
    }

    public String getProfileMapHit() {
        return profileMapHit;
    }

    void setProfileMapHit(String profileMapHit) {
        this.profileMapHit = profileMapHit;
    }

    public String getProfileDirectionsHit() {
        return profileDirectionsHit;
    }

    void setProfileDirectionsHit(String profileDirectionsHit) {
        this.profileDirectionsHit = profileDirectionsHit;
    }

    public String getProfileWebsiteHit() {
        return profileWebsiteHit;
    }

    void setProfileWebsiteHit(String profileWebsiteHit) {
        this.profileWebsiteHit = profileWebsiteHit;
    }

    public String getProfileMenuHit() {
        return profileMenuHit;
    }

    void setProfileMenuHit(String profileMenuHit) {
        this.profileMenuHit = profileMenuHit;
    }

    public String getProfileCouponHit() {
        return profileCouponHit;
    }

    void setProfileCouponHit(String profileCouponHit) {
        this.profileCouponHit = profileCouponHit;
    }

    /**
     * Package-private, unlike most profile getters, yet addUrls can still call it on the other
     * group because both objects are of this class.
     */
    String getProfileShareProfileHit() {
        return profileShareProfileHit;
    }

    void setProfileShareProfileHit(String profileShareProfileHit) {
        this.profileShareProfileHit = profileShareProfileHit;
    }

    public String getProfileShareProfileEmailHit() {
        return profileShareProfileEmailHit;
    }

    void setProfileShareProfileEmailHit(String profileShareProfileEmailHit) {
        this.profileShareProfileEmailHit = profileShareProfileEmailHit;
    }

    public String getProfileShareProfileSMSHit() {
        return profileShareProfileSMSHit;
    }

    void setProfileShareProfileSMSHit(String profileShareProfileSMSHit) {
        this.profileShareProfileSMSHit = profileShareProfileSMSHit;
    }

    public String getProfileLoadedHit() {
        return profileLoadedHit;
    }

    void setProfileLoadedHit(String profileLoadedHit) {
        this.profileLoadedHit = profileLoadedHit;
    }

    public String getProfileReservationHit() {
        return profileReservationHit;
    }

    void setProfileReservationHit(String profileReservationHit) {
        this.profileReservationHit = profileReservationHit;
    }

    public String getProfileAddContactHit() {
        return profileAddContactHit;
    }

    void setProfileAddContactHit(String profileAddContactHit) {
        this.profileAddContactHit = profileAddContactHit;
    }

    public String getProfileAddFavoriteHit() {
        return profileAddFavoriteHit;
    }

    void setProfileAddFavoriteHit(String profileAddFavoriteHit) {
        this.profileAddFavoriteHit = profileAddFavoriteHit;
    }

    public String getProfileShareAppHit() {
        return this.profileShareAppHit;
    }

    void setProfileShareAppHit(String profileShareAppHit) {
        this.profileShareAppHit = profileShareAppHit;
    }

    /**
     * Package-private getter read by addUrls on the incoming group; code outside the package can
     * set this value through the public setter but cannot read it back.
     */
    String getProfileNavigationHit() {
        return this.profileNavigationHit;
    }

    /**
     * Public, unlike most setters here; together with addUrls it is the only way this field gets a
     * value, since no JSON key is read for it.
     */
    public void setProfileNavigationHit(String profileNavigationHit) {
        this.profileNavigationHit = profileNavigationHit;
    }

    public String getProfileShareProfileFacebookHit() {
        return profileShareProfileFacebookHit;
    }

    void setProfileShareProfileFacebookHit(String profileShareProfileFacebookHit) {
        this.profileShareProfileFacebookHit = profileShareProfileFacebookHit;
    }

    public String getProfileShareProfileTwitterHit() {
        return profileShareProfileTwitterHit;
    }

    void setProfileShareProfileTwitterHit(String profileShareProfileTwitterHit) {
        this.profileShareProfileTwitterHit = profileShareProfileTwitterHit;
    }

    public String getProfileShareAppFacebookHit() {
        return profileShareAppFacebookHit;
    }

    void setProfileShareAppFacebookHit(String profileShareAppFacebookHit) {
        this.profileShareAppFacebookHit = profileShareAppFacebookHit;
    }

    public String getProfileShareAppTwitterHit() {
        return profileShareAppTwitterHit;
    }

    void setProfileShareAppTwitterHit(String profileShareAppTwitterHit) {
        this.profileShareAppTwitterHit = profileShareAppTwitterHit;
    }

    public String getProfileShareAppSMSHit() {
        return profileShareAppSMSHit;
    }

    void setProfileShareAppSMSHit(String profileShareAppSMSHit) {
        this.profileShareAppSMSHit = profileShareAppSMSHit;
    }

    public String getProfileShareAppEmailHit() {
        return profileShareAppEmailHit;
    }

    void setProfileShareAppEmailHit(String profileShareAppEmailHit) {
        this.profileShareAppEmailHit = profileShareAppEmailHit;
    }
}
