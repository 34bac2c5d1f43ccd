/*
 * Carries the extra profile content of a business: seven lists of AdditionalInfo entries plus a
 * relevance score and a claimed value. Every list starts empty, so
 * BusinessListing.mergeAdditionalInfo can append to each one directly.
 */
package com.zalrera.yp.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BusinessAdditionalInfo implements Serializable {
    /**
     * A fixed id keeps earlier serialized forms readable after compatible field changes.
     */
    private static final long serialVersionUID = 3978106364019179342L;
    /**
     * The setters accept any list, including null, which replaces the empty default that appends
     * rely on.
     */
    private List<AdditionalInfo> videos = new ArrayList<AdditionalInfo>();
    private List<AdditionalInfo> links  = new ArrayList<AdditionalInfo>();
    private List<AdditionalInfo> emails = new ArrayList<AdditionalInfo>();
    private List<AdditionalInfo> menu   = new ArrayList<AdditionalInfo>();
    private List<AdditionalInfo> products   = new ArrayList<AdditionalInfo>();
    private List<AdditionalInfo> events   = new ArrayList<AdditionalInfo>();
    private List<AdditionalInfo> bios   = new ArrayList<AdditionalInfo>();

    /**
     * Defaults to 0.0 and is not touched by BusinessListing.mergeAdditionalInfo.
     */
    private double relevanceScore;
    /**
     * Held as an int, not a boolean, and defaults to 0.
     */
    private int claimed;

    public List<AdditionalInfo> getVideos() {
        return videos;
    }
    public void setVideos(List<AdditionalInfo> videos) {
        this.videos = videos;
    }
    public List<AdditionalInfo> getLinks() {
        return links;
    }
    public void setLinks(List<AdditionalInfo> links) {
        this.links = links;
    }
    public List<AdditionalInfo> getEmails() {
        return emails;
    }
    public void setEmails(List<AdditionalInfo> emails) {
        this.emails = emails;
    }
    public List<AdditionalInfo> getMenu() {
        return menu;
    }
    public void setMenu(List<AdditionalInfo> menu) {
        this.menu = menu;
    }
    public List<AdditionalInfo> getProducts() {
        return products;
    }
    public void setProducts(List<AdditionalInfo> products) {
        this.products = products;
    }
    public List<AdditionalInfo> getEvents() {
        return events;
    }
    public void setEvents(List<AdditionalInfo> events) {
        this.events = events;
    }
    public List<AdditionalInfo> getBios() {
        return bios;
    }
    public void setBios(List<AdditionalInfo> bios) {
        this.bios = bios;
    }

    public double getRelevanceScore() {
        return relevanceScore;
    }

    public void setRelevanceScore(double relevanceScore) {
        this.relevanceScore = relevanceScore;
    }

    public int getClaimed() {
        return claimed;
    }

    public void setClaimed(int claimed) {
        this.claimed = claimed;
    }
}
