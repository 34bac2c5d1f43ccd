package com.zalrera.yp.model;

import java.io.Serializable;

/**
 * One entry of a listing's extra content (a video, link, email, menu, product, event or bio).
 */
public class AdditionalInfo implements Serializable {
    private static final long serialVersionUID = -2412263447416367351L;
    private String title;
    private String type;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
