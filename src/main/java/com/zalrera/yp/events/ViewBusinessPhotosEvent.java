package com.zalrera.yp.events;

import com.zalrera.yp.model.BusinessImage;

import java.util.List;

/**
 * inform observers the user wants to see the photos of a business
 */
public class ViewBusinessPhotosEvent {

    /**
     * The photos to show, in the order the gallery pages through them.
     */
    private List<BusinessImage> images;

    public List<BusinessImage> getImages() {
        return images;
    }

    public void setImages(List<BusinessImage> images) {
        this.images = images;
    }
}
