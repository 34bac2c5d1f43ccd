package com.zalrera.yp.events;

/**
 * inform observers the user wants to see a profile picture full size
 */
public class UserPictureExpandedEvent {

    /**
     * The picture to show. Left null when the receiver finds the picture itself.
     */
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
