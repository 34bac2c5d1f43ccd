package com.zalrera.yp.events;

/**
 * Posted once a batch of image flag requests is done; flagged is false if any of them failed.
 */
public class BusinessPhotoFlaggedEvent {
    private boolean flagged;

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }
}
