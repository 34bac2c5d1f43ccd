/*
 * Pairs a UrlGroup with BusinessDetails, both non-null by default, and getJson serializes the pair
 * with Gson.
 */
package com.zalrera.yp.model;

import com.google.gson.Gson;

public class BusinessProfile {
    private UrlGroup urls = new UrlGroup();
    private BusinessDetails details  = new BusinessDetails();
    public String getJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public UrlGroup getUrls() {
        return urls;
    }
    public void setUrls(UrlGroup urls) {
        this.urls = urls;
    }
    public BusinessDetails getDetails() {
        return details;
    }
    public void setDetails(BusinessDetails details) {
        this.details = details;
    }
}
