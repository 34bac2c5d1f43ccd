/*
 * Represents one business in a search result, built from nested details, urls, additional info, a
 * placemark and images, all set to empty objects at construction. Two merge methods fold later
 * data into an existing listing: mergeProfileData applies field-by-field rules to BusinessDetails,
 * and mergeAdditionalInfo appends lists. getJson serializes the whole object with Gson, and
 * validLocationData checks that the placemark has the address parts it needs.
 */
package com.zalrera.yp.model;

import android.text.TextUtils;

import com.zalrera.yp.model.enums.SearchType;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import utilities.Utils;
import utilities.location.Placemark;

public class BusinessListing implements Serializable {
    private static final long serialVersionUID = -7252571207258385358L;
    /**
     * These start as empty objects so the merge methods and toString can call into them without
     * null checks. deals alone starts null.
     */
    private BusinessDetails details = new BusinessDetails();
    private UrlGroup urlGroup = new UrlGroup();
    private BusinessAdditionalInfo additionalInfo = new BusinessAdditionalInfo();
    private Placemark       placemark = new Placemark();
    private List<BusinessImage> images = new ArrayList<BusinessImage>();
    private DealListing deals;

    private boolean isShowClaimListingButton;
    /**
     * Defaults to 0 until set.
     */
    private int     pageNumber;
    private SearchType searchType;
    private String id;
    private String user;
    private boolean profileHit;
    private String providerName;
    /**
     * Gson walks every non-transient field, nested objects included, and serialVersionUID is
     * skipped because it is static.
     */
    public String getJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Utils.needToOverwrite decides for most text fields. Rating is copied only when it is not
     * NaN, logo and phone only when not empty, and reviews always. The details parameter must be
     * non-null.
     */
    public void mergeProfileData(BusinessDetails details, UrlGroup urls) {

        if (Utils.needToOverwrite(getDetails().getDescription(), details.getDescription())) {
            getDetails().setDescription(details.getDescription());
        }

        if (Utils.needToOverwrite(getDetails().getListingBy(), details.getListingBy())) {
            getDetails().setListingBy(details.getListingBy());
        }
        getUrlGroup().addUrls(urls);

        // An incoming rating of NaN keeps the stored rating, while any real number, 0.0 included,
        // replaces it.
        if (!Double.isNaN(details.getRating())) {
            getDetails().setRating(details.getRating());
        }

        if (!TextUtils.isEmpty(details.getLogo())) {
            getDetails().setLogo(details.getLogo());
        }

        // Copied without a check, so an empty review list from the profile replaces existing
        // reviews.
        getDetails().setReviews(details.getReviews());

        if (Utils.needToOverwrite(getDetails().getHours(), details.getHours())) {
            getDetails().setHours(details.getHours());
        }

        if (Utils.needToOverwrite(getDetails().getPriceLevel(), details.getPriceLevel())) {
            getDetails().setPriceLevel(details.getPriceLevel());
        }

        if (!TextUtils.isEmpty(details.getPhone())) {
            getDetails().setPhone(details.getPhone());
        }

        if (Utils.needToOverwrite(getDetails().getEmail(), details.getEmail())) {
            getDetails().setEmail(details.getEmail());
        }

        if (Utils.needToOverwrite(getDetails().getPayment(), details.getPayment())) {
            getDetails().setPayment(details.getPayment());
        }

        if (Utils.needToOverwrite(getDetails().getTagLine(), details.getTagLine())) {
            getDetails().setTagLine(details.getTagLine());
        }
    }

    /**
     * Appends without removing duplicates, so merging the same info twice doubles each list.
     * relevanceScore and claimed are not merged, and info and each of its lists must be non-null.
     */
    public void mergeAdditionalInfo(BusinessAdditionalInfo info) {
        additionalInfo.getBios().addAll(info.getBios());
        additionalInfo.getEmails().addAll(info.getEmails());
        additionalInfo.getEvents().addAll(info.getEvents());
        additionalInfo.getLinks().addAll(info.getLinks());
        additionalInfo.getMenu().addAll(info.getMenu());
        additionalInfo.getProducts().addAll(info.getProducts());
        additionalInfo.getVideos().addAll(info.getVideos());
    }

    @Override
    public String toString() {
        // The review count uses getReviews().size(), so the details must hold a reviews list.
        return "BusinessListing [id="+id+", name=" + details.getBusinessName() + ", address="+placemark.getAddress1()+", distance="+placemark.getDistance()+", tagline="+details.getTagLine()+", rating="+details.getRating()
                +", coupon="+urlGroup.getProfileCouponHit()+", isFeatured="+details.isFeatured()+", phone="+details.getPhone()+", prettyPhone="+details.getPrettyPhone()+", reviews="+details.getReviews().size()+", listingBy="+details.getListingBy()+", description="+details.getDescription()
                + ", placemark=" + placemark + ", urls=" + urlGroup + ", profile=" + details + "]";
    }

    /**
     * Starts true and turns false on the first empty part. For example, a placemark complete
     * except for thoroughfare falls through every other check and returns false on the last one.
     */
    public boolean validLocationData() {
        boolean validLocation = true;
        if (TextUtils.isEmpty(placemark.getAaCode()) || TextUtils.isEmpty(placemark.getAdministrativeArea())) {
            validLocation = false;
        }  else if (TextUtils.isEmpty(placemark.getCountryCode())) {
            validLocation = false;
        }  else if (TextUtils.isEmpty(placemark.getLocality())) {
            validLocation = false;
        } else if (TextUtils.isEmpty(placemark.getCountryCode())) {
            validLocation = false;
        } else if (TextUtils.isEmpty(placemark.getThoroughfare())) {
            validLocation = false;
        }

        return validLocation;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Placemark getPlacemark() {
        return placemark;
    }

    public void setPlacemark(Placemark placemark) {
        this.placemark = placemark;
    }

    public SearchType getSearchType() {
        return searchType;
    }

    public void setSearchType(SearchType searchType) {
        this.searchType = searchType;
    }

    public boolean isProfileHit() {
        return profileHit;
    }

    public void setProfileHit(boolean profileHit) {
        this.profileHit = profileHit;
    }

    public String getProviderName() {
        return providerName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public BusinessDetails getDetails() {
        return details;
    }

    public void setDetails(BusinessDetails details) {
        this.details = details;
    }

    public UrlGroup getUrlGroup() {
        return urlGroup;
    }

    public void setUrlGroup(UrlGroup urlGroup) {
        this.urlGroup = urlGroup;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public BusinessAdditionalInfo getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(BusinessAdditionalInfo additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public DealListing getDeals() {
        return deals;
    }

    public void setDeals(DealListing deals) {
        this.deals = deals;
    }

    public List<BusinessImage> getImages() {
        return images;
    }

    public void setImages(List<BusinessImage> images) {
        this.images = images;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public boolean isShowClaimListingButton() {
        return isShowClaimListingButton;
    }

    /**
     * The field keeps its is-prefixed name while the setter drops the prefix.
     */
    public void setShowClaimListingButton(boolean showClaimListingButton) {
        isShowClaimListingButton = showClaimListingButton;
    }
}
