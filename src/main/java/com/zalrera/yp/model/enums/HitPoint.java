/*
 * Holds the endpoint URL for each remote call, along with extras and a location that callers can
 * attach to a constant. Each constant exists once per process, so setUrl, setExtras and setLatLng
 * change state that every user of that constant sees. Every URL ends in "?", so a query string can
 * follow it directly. FLAGTYPE and UserActions read some of these URLs once, when they load.
 */
package com.zalrera.yp.model.enums;

import utilities.location.LatLng;

public enum HitPoint
{
	LISTINGS_SEARCH("http://fews.publisher-services.example/listings.php?"), PRODUCT_SEARCH("http://products.publisher-services.example/listings.php?"), GEO("http://geocore.publisher-services.example/placemark.php?"),
	DEALS("http://dealscore.publisher-services.example/deals_consolidated.php?"), REVIEW("http://profilescore.publisher-services.example/review_write.php?"),
	BUSINESS_IMAGE_VOTING("http://profilescore.publisher-services.example/image_vote.php?"), BUSINESS_CONFIG_LAUNCH("http://fews.publisher-services.example/launch.php?"),
	PRODUCT_CONFIG_LAUNCH("http://products.publisher-services.example/launch.php?"), USERS_LAUNCH("https://userscore.publisher-services.example/launch.php?"), USERS_LOGIN("https://userscore.publisher-services.example/login.php?"),
	USERS_CREATE("https://userscore.publisher-services.example/create_registered_account.php?"), USERS_FORGET("https://userscore.publisher-services.example/forgot_password.php?"),
	USERS_UPDATE("https://userscore.publisher-services.example/update_account.php?"), USERS_UPLOAD("http://images.publisher-services.example/users_core/upload_profile_image.php?"),
	USERS_LOGOUT("https://userscore.publisher-services.example/logout.php?"), USERS_FLAG_PROFILE("http://userscore.publisher-services.example/flag_profile_image.php?"),
	USERS_USER_ACTIVITY("http://profilescore.publisher-services.example/user_activity.php?"),
	/**
	 * LIVE and TEST start with the same URL as LISTINGS_SEARCH and differ only after setUrl is
	 * called on one of them.
	 */
	LIVE("http://fews.publisher-services.example/listings.php?"), TEST("http://fews.publisher-services.example/listings.php?");

	private String url;
	/**
	 * Null until setExtras runs; the matching getter is named getExtra.
	 */
	private String extras;
	/**
	 * latLng starts null and changes only through setLatLng.
	 */
	private LatLng latLng;

	HitPoint(final String url)
	{
		this.url = url;
	}

	public String getUrl()
	{
		return url;
	}

	/**
	 * Changing a URL here after FLAGTYPE or UserActions have loaded leaves the links they copied
	 * unchanged.
	 */
	public void setUrl(final String url)
	{
		this.url = url;
	}

	public String getExtra()
	{
		return extras;
	}

	public void setExtras(final String extra)
	{
		this.extras = extra;
	}

	public LatLng getLatLng()
	{
		return latLng;
	}

	public void setLatLng(final LatLng latLng)
	{
		this.latLng = latLng;
	}
}
