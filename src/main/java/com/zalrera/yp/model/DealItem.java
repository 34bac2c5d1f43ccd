/*
 * Describes a single deal: a type, a code, a place, an end time kept both as a Calendar and as a
 * string, plus business details and urls. Details and urlGroup start as empty objects, while place
 * and both end dates start null.
 */
package com.zalrera.yp.model;

import java.io.Serializable;
import java.util.Calendar;

import utilities.location.Placemark;

public class DealItem implements Serializable {
    private static final long serialVersionUID = 1657699553001892870L;
    private String      dealType;
    private String      code;
    private Placemark   place;
    /**
     * The setters never sync endDate and endDateStr, so either one can be set while the other
     * stays null.
     */
    private Calendar    endDate;
    private String      endDateStr;
    /**
     * Non-null by default, unlike place, so callers can read into details and urlGroup on a new
     * item.
     */
    private BusinessDetails         details = new BusinessDetails();
    private UrlGroup                urlGroup = new UrlGroup();

    public String getDealType() {
        return dealType;
    }
    public void setDealType(String dealType) {
        this.dealType = dealType;
    }
    public BusinessDetails getDetails() {
        return details;
    }
    public void setDetails(BusinessDetails details) {
        this.details = details;
    }
    public Placemark getPlace() {
        return place;
    }
    public void setPlace(Placemark place) {
        this.place = place;
    }
    public Calendar getEndDate() {
        return endDate;
    }
    public void setEndDate(Calendar endDate) {
        this.endDate = endDate;
    }
    public UrlGroup getUrlGroup() {
        return urlGroup;
    }
    public void setUrlGroup(UrlGroup urlGroup) {
        this.urlGroup = urlGroup;
    }

    public String getCode() {
        return code;
    }
    public void setCode(String code) {
        this.code = code;
    }

    public String getEndDateStr() {
        return endDateStr;
    }

    public void setEndDateStr(String endDateStr) {
        this.endDateStr = endDateStr;
    }
}
