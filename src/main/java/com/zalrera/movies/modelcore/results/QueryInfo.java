/*
 * Holds the search parameters that the listings reply echoes back, plus the link to the next page.
 * ListingsClient fills the fields directly from the reply, and ListingsResult.hasMore reads next
 * to decide whether paging can continue.
 */
package com.zalrera.movies.modelcore.results;

public class QueryInfo {


    public String app;
    public String ver;
    public String device;
    public String platform;
    public String what;
    public String where;
    public String lat;
    public String lon;
    public String postalCode;
    public String countryCode;
    /**
     * Taken from the reply's results object rather than its query object. An empty string, a null
     * or "false" all mean there is no further page.
     */
    public String next; 

    public void setApp(String app) {
        this.app = app;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setWhat(String what) {
        this.what = what;
    }

    public void setWhere(String where) {
        this.where = where;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getNext() {
        return next;
    }

    public void setNext(String next) {
        this.next = next;
    }

}
