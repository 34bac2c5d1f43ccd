/*
 * Holds the data of one business image as plain fields that are filled through setters. Getters
 * exist only for the two scores, caption, id, provider and url. No method does more than store or
 * return a field. Because the class implements Serializable, an instance can be passed or stored
 * as a whole with every field, including those that have no getter here.
 */
package com.zalrera.yp.model;

import java.io.Serializable;

import utilities.location.LatLng;

/**
 * One image of a business, with its voting scores (aggreateScore keeps the spelling its callers
 * use).
 */
public class BusinessImage implements Serializable {
    /**
     * Fixes the version of the serialized form. Changing this value makes data written under the
     * old value fail to load with InvalidClassException.
     */
    private static final long serialVersionUID = -3187455196203611842L;
    /**
     * Each int field reads 0 and each String field reads null until its setter is called; there is
     * only the default constructor.
     */
    private int aggreateScore;
    private String businessName;
    private String caption;
    private String deleted;
    private int errorCount;
    private int height;
    private String id;
    /**
     * This field is not transient, so serializing an instance with a non-null location needs
     * LatLng to be Serializable too.
     */
    private LatLng location;
    private String provider;
    private int statusFlag;
    private String tags;
    private String url;
    private String userFullName;
    private int width;
    private int userScore;

    public int getAggreateScore() {
        return aggreateScore;
    }

    public void setAggreateScore(int aggreateScore) {
        this.aggreateScore = aggreateScore;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setDeleted(String deleted) {
        this.deleted = deleted;
    }

    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setStatusFlag(int statusFlag) {
        this.statusFlag = statusFlag;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserFullName(String userFullName) {
        this.userFullName = userFullName;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getUserScore() {
        return userScore;
    }

    public void setUserScore(int userScore) {
        this.userScore = userScore;
    }
}
