/*
 * Maps each user account action to an endpoint URL copied from the matching USERS_ HitPoint
 * constant when this enum loads.
 */
package com.zalrera.yp.model.enums;

public enum UserActions
{
	LAUNCH(HitPoint.USERS_LAUNCH.getUrl()), LOGIN(HitPoint.USERS_LOGIN.getUrl()), CREATE(HitPoint.USERS_CREATE.getUrl()), FORGET(HitPoint.USERS_FORGET.getUrl()),
	UPDATE(HitPoint.USERS_UPDATE.getUrl()), UPLOAD(HitPoint.USERS_UPLOAD.getUrl()), LOGOUT(HitPoint.USERS_LOGOUT.getUrl()), FLAG_PROFILE(HitPoint.USERS_FLAG_PROFILE.getUrl()),
	USER_ACTIVITY(HitPoint.USERS_USER_ACTIVITY.getUrl());

	private String url;

	UserActions(final String url)
	{
		this.url = url;
	}

	public String getUrl()
	{
		return url;
	}

	/**
	 * This changes only the copy held by this constant, and the change is seen process-wide; the
	 * HitPoint constant keeps its own URL.
	 */
	public void setUrl(final String url)
	{
		this.url = url;
	}
}
