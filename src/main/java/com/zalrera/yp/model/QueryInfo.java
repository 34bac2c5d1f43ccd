package com.zalrera.yp.model;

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
    public String next; 

}
