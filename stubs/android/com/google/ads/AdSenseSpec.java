/*
 * Stand-in for the old Google AdSense for Mobile Apps SDK AdSenseSpec, which no registry serves:
 * it only keeps the settings it is given.
 */
package com.google.ads;

public class AdSenseSpec {

    public enum AdType {
        IMAGE, TEXT, TEXT_IMAGE
    }

    private final String clientId;
    private String companyName;
    private String appName;
    private String keywords;
    private String alternateAdUrl;
    private boolean adTestEnabled;

    public AdSenseSpec(String clientId) {
        this.clientId = clientId;
    }

    public AdSenseSpec setCompanyName(String companyName) {
        this.companyName = companyName;
        return this;
    }

    public AdSenseSpec setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public AdSenseSpec setKeywords(String keywords) {
        this.keywords = keywords;
        return this;
    }

    public AdSenseSpec setAlternateAdUrl(String alternateAdUrl) {
        this.alternateAdUrl = alternateAdUrl;
        return this;
    }

    public AdSenseSpec setAdTestEnabled(boolean adTestEnabled) {
        this.adTestEnabled = adTestEnabled;
        return this;
    }
}
