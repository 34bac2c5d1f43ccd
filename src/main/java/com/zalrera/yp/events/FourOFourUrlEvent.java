/*
 * Event object carrying a BusinessImage and an int code; both are filled through setters after
 * construction and default to null and 0.
 */
package com.zalrera.yp.events;

import com.zalrera.yp.model.BusinessImage;

public class FourOFourUrlEvent {
    private BusinessImage badImage;
    private int code;

    public BusinessImage getBadImage() {
        return badImage;
    }

    public void setBadImage(BusinessImage badImage) {
        this.badImage = badImage;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

}
