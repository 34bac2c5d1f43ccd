/*
 * Groups a business's deals: DealItem entries, business details, a client name, a placemark, urls
 * and three separate counts. Only details and items start non-null, and placemark and urlGroup
 * stay null until set.
 */
package com.zalrera.yp.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import utilities.location.Placemark;

public class DealListing implements Serializable {
    private static final long serialVersionUID = 3323328792426524807L;

    /**
     * These three counts are set on their own and are not derived from items.size(), so they can
     * differ from the list length.
     */
    private int numOfDeals;
    private int couponNum;
    private int dealsNum;
    private String              clientName;
    /**
     * Null by default, unlike the same fields on BusinessListing and DealItem, so callers must
     * check before reading into them.
     */
    private Placemark           placemark;
    private UrlGroup            urlGroup;

    private BusinessDetails             details = new BusinessDetails();
    /**
     * Starts empty, so a listing with no deals returns an empty list rather than null unless
     * setItems passes null.
     */
    private List<DealItem>              items = new ArrayList<DealItem>();

    public int getNumOfDeals() {
        return numOfDeals;
    }
    public void setNumOfDeals(int numOfDeals) {
        this.numOfDeals = numOfDeals;
    }
    public String getClientName() {
        return clientName;
    }
    public void setClientName(String clientName) {
        this.clientName = clientName;
    }
    public List<DealItem> getItems() {
        return items;
    }
    public void setItems(List<DealItem> items) {
        this.items = items;
    }
    public BusinessDetails getDetails() {
        return details;
    }
    public void setDetails(BusinessDetails details) {
        this.details = details;
    }

    public int getCouponNum() {
        return couponNum;
    }
    public void setCouponNum(int couponNum) {
        this.couponNum = couponNum;
    }
    public int getDealsNum() {
        return dealsNum;
    }
    public void setDealsNum(int dealsNum) {
        this.dealsNum = dealsNum;
    }

    public Placemark getPlacemark() {
        return placemark;
    }
    public void setPlacemark(Placemark placemark) {
        this.placemark = placemark;
    }
    public UrlGroup getUrlGroup() {
        return urlGroup;
    }
    public void setUrlGroup(UrlGroup urlGroup) {
        this.urlGroup = urlGroup;
    }
}
