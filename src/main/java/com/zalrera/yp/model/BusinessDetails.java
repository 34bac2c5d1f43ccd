/*
 * Carries what is shown for a listing, deal or product: contact details and hours, a price level
 * and rating, product data such as brand and buy URL, the seller's details, and reviews. Values
 * are set one by one and read through getters. The class is Serializable with a fixed
 * serialVersionUID, so copies that are passed around or saved can be read back while the field
 * layout stays compatible.
 */
package com.zalrera.yp.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The details of a listing, deal or product, as filled by ClientHelper.getBusinessDetails. The
 * review list starts empty.
 */
public class BusinessDetails implements Serializable {
    /**
     * Fixed so that adding or removing fields does not by itself make older serialized copies
     * unreadable; change it only to reject those copies.
     */
    private static final long serialVersionUID = -6318400271928405126L;
    private String businessName;
    private String description;
    private String hours;
    private String listingBy;
    private String logo;
    private String payment;
    private String phone;
    /**
     * Kept alongside phone; the two are set separately and neither is derived from the other here.
     */
    private String prettyPhone;
    /**
     * Stays 0 when never set, as does rating below, so a 0 cannot be told apart from a missing
     * value.
     */
    private int priceLevel;
    private double rating;
    private String tagLine;
    private String email;
    private String id;
    private String name;
    private String price;
    private String thumbnail;
    private String brand;
    private String buyUrl;
    /**
     * The seller fields are set independently of the business fields above; nothing here copies
     * one group into the other.
     */
    private String sellerName;
    private String sellerPhone;
    private String sellerEmail;
    private String sellerLogo;
    private String sellerHours;
    /**
     * sellerRating and sellerPriceLevel are strings while rating and priceLevel are numbers; any
     * conversion between them is left to callers.
     */
    private String sellerRating;
    private String sellerPayment;
    private String sellerPriceLevel;
    /**
     * False unless setFeatured is called.
     */
    private boolean featured;
    private List<Review> reviews = new ArrayList<Review>();

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getHours() {
        return hours;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public String getListingBy() {
        return listingBy;
    }

    public void setListingBy(String listingBy) {
        this.listingBy = listingBy;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPrettyPhone() {
        return prettyPhone;
    }

    public void setPrettyPhone(String prettyPhone) {
        this.prettyPhone = prettyPhone;
    }

    public int getPriceLevel() {
        return priceLevel;
    }

    public void setPriceLevel(int priceLevel) {
        this.priceLevel = priceLevel;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public String getTagLine() {
        return tagLine;
    }

    public void setTagLine(String tagLine) {
        this.tagLine = tagLine;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setBuyUrl(String buyUrl) {
        this.buyUrl = buyUrl;
    }

    public void setSellerName(String sellerName) {
        this.sellerName = sellerName;
    }

    public void setSellerPhone(String sellerPhone) {
        this.sellerPhone = sellerPhone;
    }

    public void setSellerEmail(String sellerEmail) {
        this.sellerEmail = sellerEmail;
    }

    public void setSellerLogo(String sellerLogo) {
        this.sellerLogo = sellerLogo;
    }

    public void setSellerHours(String sellerHours) {
        this.sellerHours = sellerHours;
    }

    public void setSellerRating(String sellerRating) {
        this.sellerRating = sellerRating;
    }

    public void setSellerPayment(String sellerPayment) {
        this.sellerPayment = sellerPayment;
    }

    public void setSellerPriceLevel(String sellerPriceLevel) {
        this.sellerPriceLevel = sellerPriceLevel;
    }

    public boolean isFeatured() {
        return featured;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public List<Review> getReviews() {
        return reviews;
    }

    /**
     * Replaces the list outright; passing null makes getReviews return null instead of the empty
     * default.
     */
    public void setReviews(List<Review> reviews) {
        this.reviews = reviews;
    }
}
