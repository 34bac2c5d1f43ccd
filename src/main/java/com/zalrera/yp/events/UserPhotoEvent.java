package com.zalrera.yp.events;

/**
 * inform observers the user has created an image
 */
public class UserPhotoEvent {


    public boolean isWasAccepted() {
        return wasAccepted;
    }

    public void setWasAccepted(boolean wasAccepted) {
        this.wasAccepted = wasAccepted;
    }

    /**
     * Defaults to false until the creator of the event sets it.
     */
    private boolean wasAccepted;
}
