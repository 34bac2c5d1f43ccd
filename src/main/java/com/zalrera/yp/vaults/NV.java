package com.zalrera.yp.vaults;

import com.zalrera.movies.NVault;

public class NV extends NVault {

	public static final int LISTING_HISTORY_SIZE_LIMIT = 15;
	// We may show listings that have a featured listing field
	public static int MAX_FEATURED_LISTINGS = 2;
	public static final int LISTING_QUERY_NUM_FEATURED = 12; // how many to request to get just a few featured

	/**
	 * Outcomes of saving or removing a listing; each code must stay distinct so callers can tell
	 * them apart.
	 */
	public static final int LISTING_SAVED = 0;
	public static final int LISTING_ALREADY_THERE = 1;
	public static final int LISTING_SAVE_ERROR = 2;
	public static final int LISTING_REMOVED = 3;
	public static final int LISTING_NOT_PROVIDED = 4;
	public static final int LISTING_NOT_THERE = 5;
	public static final int LISTING_REMOVAL_ERROR = 6;

	public static final int HISTORY_GROUP_TYPE = 0; 
	public static final int FAVORITE_GROUP_TYPE = 1;

	//Handler Codes
	// Voice Recognition
	public static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;
	public static final int SAVED_DICTATION_REQUEST_CODE = 1450;
	public static final int APPEND_DICTATION_REQUEST_CODE = 1500; 

	public static int CURRENT_VERISON = 95;

	public static final Integer YEAR_POS = 0;
	public static final Integer MONTH_POS = 1;
	public static final Integer DATE_POS =2;

	
	// This color is used for featured listing background color.
	public static int FEATURED_LISTING_COLOR_R = 243;
	/**
	 * Each component is 0 to 255; alpha 37 is about 15% opaque (37/255 ≈ 0.145), which keeps the
	 * tint faint.
	 */
	public static int FEATURED_LISTING_COLOR_G = 239;
	public static int FEATURED_LISTING_COLOR_B = 152;
	public static int FEATURED_LISTING_COLOR_A = 37;

	
	// Disabled gets opacity of 30%
	public static final float DISABLED_OPACITY_F = 0.30f;

	/**
	 * User flags and review flags both use the values 1, 3 and 4, so a value only has meaning
	 * within its own group.
	 */
	public static final int USER_FLAG_DELETE = 1;
	public static final int USER_FLAG_FLAGGED_ZALRERA = 2;
	public static final int USER_FLAG_BY_ZALRERA = 3;
	public static final int USER_FLAG_OKAY = 4;
	public static final int REVIEW_FLAG_DELETE = 1;
	public static final int REVIEW_FLAG_FLAGGED = 3;
	public static final int REVIEW_FLAG_SUBMIT_UPDATE = 4;
	public static final int UPDATE_TIME_DIFFERENCE = 1;
}
