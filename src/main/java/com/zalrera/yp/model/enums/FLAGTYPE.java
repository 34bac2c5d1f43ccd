/*
 * Maps each flaggable kind to a link copied from a HitPoint URL when this enum loads; a later
 * HitPoint.setUrl call does not change it.
 */
package com.zalrera.yp.model.enums;

public enum FLAGTYPE
{
	REVIEW(HitPoint.REVIEW.getUrl()), IMAGE(HitPoint.USERS_FLAG_PROFILE.getUrl());

	private String link;

	FLAGTYPE(final String link)
	{
		this.link = link;
	}

	public String getLink()
	{
		return link;
	}

	public void setLink(final String link)
	{
		this.link = link;
	}
}
