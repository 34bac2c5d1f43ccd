/*
 * Carries one review as plain fields that are set by setters and mostly read by getters.
 * hasValidImages is the only method with logic: it tells whether any of the nine profile image
 * fields holds a non-empty value. The eight sized image fields and profileImageOrig are stored
 * independently, so a caller picking a size must check that field itself. Because the class is
 * Serializable, an instance travels with all its fields, including the business name, address and
 * phone.
 */
package com.zalrera.yp.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * One review, either of a business (with the reviewer's images) or by the user (with the
 * reviewed business's name and address). throughfare keeps the spelling its callers use.
 */
public class Review implements Serializable {
    /**
     * Fixes the version of the serialized form. Changing it makes previously written instances
     * fail to load with InvalidClassException.
     */
    private static final long serialVersionUID = 8520384162725004173L;
    private String uid;
    private String title;
    /**
     * setRating does no range check, so any int is stored as given; the value is 0 until set.
     */
    private int rating;
    private String text;
    private String author;
    private String url;
    /**
     * date and displayDate are stored independently; neither setter derives one from the other.
     */
    private String date;
    private String displayDate;
    private String provider;
    private String zalreraId;
    private String reviewId;
    private String listingId;
    /**
     * Each size is a separate field, and nothing here fills a missing size from another one.
     */
    private String image70;
    private String image120;
    private String image140;
    private String image200;
    private String image240;
    private String image300;
    private String image400;
    private String image600;
    private String profileImageOrig;
    private String businessName;
    private String throughfare;
    private String locality;
    private String administrativeArea;
    private String countryCode;
    private String postalCode;
    /**
     * phone and prettyPhone are set separately; setting one leaves the other unchanged.
     */
    private String phone;
    private String prettyPhone;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDisplayDate(String displayDate) {
        this.displayDate = displayDate;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setZalreraId(String zalreraId) {
        this.zalreraId = zalreraId;
    }

    public String getReviewId() {
        return reviewId;
    }

    public void setReviewId(String reviewId) {
        this.reviewId = reviewId;
    }

    public String getListingId() {
        return listingId;
    }

    public void setListingId(String listingId) {
        this.listingId = listingId;
    }

    public String getImage70() {
        return image70;
    }

    public void setImage70(String image70) {
        this.image70 = image70;
    }

    public String getImage120() {
        return image120;
    }

    public void setImage120(String image120) {
        this.image120 = image120;
    }

    public String getImage140() {
        return image140;
    }

    public void setImage140(String image140) {
        this.image140 = image140;
    }

    public String getImage200() {
        return image200;
    }

    public void setImage200(String image200) {
        this.image200 = image200;
    }

    public String getImage240() {
        return image240;
    }

    public void setImage240(String image240) {
        this.image240 = image240;
    }

    public String getImage300() {
        return image300;
    }

    public void setImage300(String image300) {
        this.image300 = image300;
    }

    public String getImage400() {
        return image400;
    }

    public void setImage400(String image400) {
        this.image400 = image400;
    }

    public String getImage600() {
        return image600;
    }

    public void setImage600(String image600) {
        this.image600 = image600;
    }

    public void setProfileImageOrig(String profileImageOrig) {
        this.profileImageOrig = profileImageOrig;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getThroughfare() {
        return throughfare;
    }

    public void setThroughfare(String throughfare) {
        this.throughfare = throughfare;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public String getAdministrativeArea() {
        return administrativeArea;
    }

    public void setAdministrativeArea(String administrativeArea) {
        this.administrativeArea = administrativeArea;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPrettyPhone(String prettyPhone) {
        this.prettyPhone = prettyPhone;
    }

    /**
     * True when the reviewer has at least one profile image URL, in any size or the original.
     */
    public boolean hasValidImages() {
        // The array is built on each call from the current field values, so it reflects setters
        // called at any time before.
        String[] images = {image70, image120, image140, image200, image240, image300, image400, image600, profileImageOrig};
        for (String image : images) {
            // TextUtils.isEmpty counts both null and "" as empty, so a URL set to "" does not
            // count as an image. A string of spaces does count, because its length is greater than
            // 0.
            if (!TextUtils.isEmpty(image)) {
                // The loop stops at the first non-empty entry, so the order of the array affects
                // only how soon it stops, not the result.
                return true;
            }
        }
        // Reached only when all nine entries are null or empty, for example when none of the image
        // setters was ever called.
        return false;
    }
}
