/*
 * Holds the data for one banner: a title, an action URL, and an image given either as a URL or as
 * a drawable resource id. Each constructor fills only one image source, so callers must check
 * which one is set before showing the banner.
 */
package com.zalrera.yp.model.listModel;

import android.content.Context;

public class Banner
{

	public static final boolean	DEBUG_THIS			= false;
	public static final boolean	DEBUG_METHOD_CALLS	= false;
	public static final String	CLASS_NAME			= Banner.class.getName();

	private final Context		mContext;
	private String				mBannerUrl;
	private int					mBannerResourceId;
	private String				mTitle;
	private String				mActionUrl;

	/**
	 * Leaves mBannerResourceId at 0, so a caller that checks the resource id first will see no
	 * drawable for a URL banner.
	 */
	public Banner(final Context ctx, final String imageUrl, final String title, final String actionUrl)
	{
		mContext = ctx;
		mBannerUrl = imageUrl;
		mTitle = title;
		mActionUrl = actionUrl;
	}

	/**
	 * Leaves mBannerUrl null, so getImageUrl returns null for a banner built from a resource.
	 */
	public Banner(final Context ctx, final int bannerResource, final String title, final String actionUrl)
	{
		mContext = ctx;
		mBannerResourceId = bannerResource;
		mTitle = title;
		mActionUrl = actionUrl;
	}

	public String getImageUrl()
	{
		return mBannerUrl;
	}

	public void setImageUrl(final String url)
	{
		mBannerUrl = url;
	}

	public int getImageResourceId()
	{
		return mBannerResourceId;
	}

	public void setImageResourceId(final int image)
	{
		mBannerResourceId = image;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public void setTitle(final String title)
	{
		mTitle = title;
	}

	public String getActionUrl()
	{
		return mActionUrl;
	}

	public void setActionUrl(final String url)
	{
		mActionUrl = url;
	}
}
