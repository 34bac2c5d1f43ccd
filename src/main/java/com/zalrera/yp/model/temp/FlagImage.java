package com.zalrera.yp.model.temp;

/**
 * The id and provider of a business image the user flags.
 */
public class FlagImage {
    private String id;
    private String provider;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }
}
