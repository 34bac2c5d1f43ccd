package com.zalrera.movies;

public class NVault {

	// History is read until the list holds more than this many entries
	public static final int MAX_SEARCH_SHOWN = 10;

	/**
	 * Image alphas for UIUtils.setImageAlpha, 0 (transparent) to 255 (opaque). Disabled is 30%
	 * (77/255), the same as NV.DISABLED_OPACITY_F.
	 */
	public static final int ENABLED_OPACITY = 255;
	public static final int DISABLED_OPACITY = 77;
	// Map and favorite icons of a theater with no movies listed
	public static final int DISABLED_MOVIE_OPACITY = 77;

}
