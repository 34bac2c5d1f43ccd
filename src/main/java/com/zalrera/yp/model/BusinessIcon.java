/*
 * Holds six image address strings, one per platform and size pair, with plain getters and setters
 * and no logic.
 */
package com.zalrera.yp.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape, and adding or
 * renaming a field breaks reading older serialized copies.
 */
public class BusinessIcon implements Serializable {
    private String ios_small;
    private String ios_medium;
    private String ios_large;

    private String android_small;
    private String android_medium;
    private String android_large;

    public String getIos_small() {
        return ios_small;
    }

    public void setIos_small(String ios_small) {
        this.ios_small = ios_small;
    }

    public String getIos_medium() {
        return ios_medium;
    }

    public void setIos_medium(String ios_medium) {
        this.ios_medium = ios_medium;
    }

    public String getIos_large() {
        return ios_large;
    }

    public void setIos_large(String ios_large) {
        this.ios_large = ios_large;
    }

    public String getAndroid_small() {
		return android_small;
	}

	public void setAndroid_small(String android_small) {
		this.android_small = android_small;
	}

	public String getAndroid_medium() {
		return android_medium;
	}

	public void setAndroid_medium(String android_medium) {
		this.android_medium = android_medium;
	}

	public String getAndroid_large() {
		return android_large;
	}

	public void setAndroid_large(String android_large) {
		this.android_large = android_large;
	}
}
