/*
 * Serializable value holder for one movie rating: who gave it, its type, a display string, the
 * numeric score and an icon URL. MoviesClient and UpcomingClient fill it from a JSON rating
 * object, or from the star count when no ratings are sent.
 */
package com.zalrera.movies.modelcore;

import java.io.Serializable;

public class MovieRating implements Serializable {

    private String provider;
    private String rating_type;
    private String ratingStr;
    /**
     * In the star fallback this holds stars times 20, truncated to a whole number, so 4.5 stars
     * give 90.
     */
    private double rating;
    private String iconUrl;

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getRating_type() {
        return rating_type;
    }

    public void setRating_type(String rating_type) {
        this.rating_type = rating_type;
    }

    public String getRatingStr() {
        return ratingStr;
    }

    public void setRatingStr(String ratingStr) {
        this.ratingStr = ratingStr;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }



}
