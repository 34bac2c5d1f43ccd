package com.zalrera.yp.events;

/**
 * inform observers which page of the photo gallery to show; 0 is the grid of all photos
 */
public class ViewPhotoPositionEvent {

    private int pos;

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }
}
